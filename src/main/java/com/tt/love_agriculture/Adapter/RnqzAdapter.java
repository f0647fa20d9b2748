/*
 * Lists QzEntity groups in item_rnqz rows with a picture, name, type and description. refreshData
 * can swap the whole list, and it also asks the attached view to redraw. Each row's children are
 * found once and kept in the cache map keyed by the row view. Group pictures are loaded through
 * ImageLoaderUtils from the base URL plus "files/".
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

public class RnqzAdapter extends BaseAdapter{
    private final Context context;
    private List<QzEntity> items;

    /**
     * Maps each row view to its child views by resource id. It fills on each row view's first bind
     * and is never cleared.
     */
    private final Map<View, Map<Integer, View>> cache = new HashMap<>();

    public RnqzAdapter(Context context, List<QzEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * This stores the given list reference without copying it. notifyDataSetChanged makes the
     * attached view call getCount and getView again against the new list.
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
        // The id is derived from the entity's hashCode rather than from the position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_rnqz, parent, false);
        }

        // This is null for a newly inflated row, so the children are looked up and cached.
        // Recycled rows reuse the cached ones.
        Map<Integer, View> itemMap = cache.get(view);
        ImageView rnqzImage;
        TextView nameTV;
        TextView typeTV;
        TextView descTV;
        TextView numTV;

        if(itemMap == null) {
            itemMap = new HashMap<>();
            rnqzImage = (ImageView)view.findViewById(R.id.rnqzImage);
            nameTV = (TextView)view.findViewById(R.id.nameTV);
            typeTV = (TextView)view.findViewById(R.id.typeTV);
            descTV = (TextView)view.findViewById(R.id.descTV);
            numTV = (TextView)view.findViewById(R.id.numTV);
            itemMap.put(R.id.rnqzImage, rnqzImage);
            itemMap.put(R.id.nameTV, nameTV);
            itemMap.put(R.id.typeTV, typeTV);
            itemMap.put(R.id.descTV, descTV);
            itemMap.put(R.id.numTV, numTV);
            cache.put(view, itemMap);
        }else {
            rnqzImage = (ImageView) itemMap.get(R.id.rnqzImage);
            nameTV = (TextView) itemMap.get(R.id.nameTV);
            typeTV = (TextView) itemMap.get(R.id.typeTV);
            descTV = (TextView) itemMap.get(R.id.descTV);
            numTV = (TextView) itemMap.get(R.id.numTV);
        }

        QzEntity item = (QzEntity)getItem(position);
        // grouppic must be non-null, since equals is called on it. An empty value shows the
        // bundled placeholder. Any other value is appended whole, so "g.png" becomes base +
        // "files/g.png".
        if(!item.grouppic.equals("")){
            ImageLoaderUtils.displayImage(context.getString(R.string.http_url_required).toString() + "files/" + item.grouppic,rnqzImage);
        }else {
            rnqzImage.setImageResource(R.mipmap.test_rnqz);
        }
        nameTV.setText(item.groupname);
        typeTV.setText(item.typename);
        descTV.setText(item.groupdesc);
        return view;
    }
}
