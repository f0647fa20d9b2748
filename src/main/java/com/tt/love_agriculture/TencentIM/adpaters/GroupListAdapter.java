/*
 * Inflates one row per QzEntity from the layout given to the constructor, showing the group
 * picture, name and description. Rows come from this adapter's own data reference, which
 * refreshData can swap for another list.
 */
package com.tt.love_agriculture.TencentIM.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.bean.QzEntity;

import java.util.List;

/**
 * 服务器上搜到的群组列表的适配器：群头像、群名称和群介绍
 */
public class GroupListAdapter extends ArrayAdapter<QzEntity> {

    private int resourceId;
    /**
     * 与调用者共用的列表，调用者清空后 notifyDataSetChanged 即可
     */
    private List<QzEntity> data;

    public GroupListAdapter(Context context, int resource, List<QzEntity> objects) {
        super(context, resource, objects);
        resourceId = resource;
        // getCount and getItem read this field rather than the list handed to ArrayAdapter, so the
        // rows show whatever list was last passed to refreshData.
        data = objects;
    }

    public void refreshData(List<QzEntity> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public QzEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list offers one and inflates a new one only otherwise.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView description = (TextView) view.findViewById(R.id.description);
        QzEntity item = getItem(position);
        // A null or empty picture name falls back to the bundled icon; otherwise "g1.png" loads
        // from the http_url_required string followed by files/g1.png.
        if (item.grouppic == null || "".equals(item.grouppic)) {
            avatar.setImageResource(R.mipmap.test_rnqz);
        } else {
            ImageLoaderUtils.displayImage(getContext().getString(R.string.http_url_required) + "files/" + item.grouppic, avatar);
        }
        name.setText(item.groupname);
        description.setText(item.groupdesc);
        return view;
    }
}
