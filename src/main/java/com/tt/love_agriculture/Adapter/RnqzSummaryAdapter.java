/*
 * Shows QzEntity groups in item_profile_summary rows with an avatar, name and description.
 * refreshData swaps the list and triggers a redraw. Each row view's children are cached in a map
 * keyed by that view. The avatar is loaded through ImageLoaderUtils from the base URL's files
 * path, or falls back to a placeholder when the picture value is empty.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.bean.QzEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RnqzSummaryAdapter extends BaseAdapter{
    private final Context context;
    private List<QzEntity> items;

    /**
     * Maps each row view to its avatar, name and description views, keyed by resource id. It is
     * never cleared.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();

    public RnqzSummaryAdapter(Context context, List<QzEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * This keeps the passed list itself rather than a copy, and then asks the attached view to
     * rebind every visible row.
     */
    public void refreshData(List<QzEntity> items ){
        this.items=items;
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entity's hashCode rather than the position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_profile_summary, parent, false);
        }

        // This is null only on a row view's first bind, which is when the three children are found
        // and stored.
        Map<Integer, View> itemMap = cache.get(view);
        ImageView rnqzImage;
        TextView nameTV;
        TextView descTV;

        if(itemMap == null) {
            itemMap = new HashMap<>();
            rnqzImage = (ImageView)view.findViewById(R.id.avatar);
            nameTV = (TextView)view.findViewById(R.id.name);
            descTV = (TextView)view.findViewById(R.id.description);
            itemMap.put(R.id.avatar, rnqzImage);
            itemMap.put(R.id.name, nameTV);
            itemMap.put(R.id.description, descTV);
            cache.put(view, itemMap);
        }else {
            rnqzImage = (ImageView) itemMap.get(R.id.avatar);
            nameTV = (TextView) itemMap.get(R.id.name);
            descTV = (TextView) itemMap.get(R.id.description);
        }

        QzEntity item = (QzEntity)getItem(position);
        // grouppic must be non-null here. An empty value shows the placeholder, and otherwise the
        // value is appended after the base URL and "files/".
        if(!item.grouppic.equals("")){
            ImageLoaderUtils.displayImage(context.getString(R.string.http_url_required).toString() + "files/" + item.grouppic,rnqzImage);
        }else {
            rnqzImage.setImageResource(R.mipmap.test_rnqz);
        }
        nameTV.setText(item.groupname);
        descTV.setText(item.groupdesc);
        return view;
    }
}
