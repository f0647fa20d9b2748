/*
 * Shows QuestionsModel entries in item_gridview_button as toggle-style text buttons, one per list
 * element. Each bind colours the button from the item's status. Status "0" gives main-colour text
 * on the unchosen background, and any other status gives white text on the chosen background. Rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.love_agriculture.Model.QuestionsModel;
import com.tt.love_agriculture.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionTypeAdapter extends BaseAdapter{
    private final Context context;
    private final List<QuestionsModel> items;

    private final Map<View, Map<Integer, View>> cache = new HashMap<>();

    public QuestionTypeAdapter(Context context, List<QuestionsModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the model's hashCode, not the position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call, but it is only kept when a row is inflated. For a
        // recycled row it is replaced by the one stored in the tag.
        ViewHolder holder = new ViewHolder();

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_gridview_button, null);
            holder.typeTV = (TextView) convertView.findViewById(R.id.typeTV);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionsModel item = (QuestionsModel)getItem(position);
        holder.typeTV.setText(item.title);
        // equals is called on the literal, so a null status is treated like any non-"0" value and
        // shown as chosen.
        if("0".equals(item.getStatus())) {
            holder.typeTV.setTextColor(context.getResources().getColor(R.color.mainColor));
            holder.typeTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_textview_unchoosed));
        }else{
            holder.typeTV.setTextColor(context.getResources().getColor(R.color.white));
            holder.typeTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_textview_choosed));
        }

        return convertView;
    }

    /**
     * Holds the single text view so it is looked up only when the row is inflated.
     */
    public static final class ViewHolder {
        TextView typeTV;
    }
}
