/*
 * Inflates one row per ProfileSummary from the layout given to the constructor, showing its avatar
 * and name, so any implementation of the interface can be listed.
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
import com.tt.love_agriculture.TencentIM.model.ProfileSummary;
import com.tt.love_agriculture.Util.ImageLoaderUtils;

import java.util.List;

/**
 * 资料列表（我的群组）的适配器：头像和名称
 */
public class ProfileSummaryAdapter extends ArrayAdapter<ProfileSummary> {

    private int resourceId;
    /**
     * 与调用者共用的列表，调用者增删后 notifyDataSetChanged 即可
     */
    private List<ProfileSummary> data;

    public ProfileSummaryAdapter(Context context, int resource, List<ProfileSummary> objects) {
        super(context, resource, objects);
        resourceId = resource;
        // getCount and getItem read this field rather than ArrayAdapter's own list, so a list
        // passed to refreshData is what the rows show.
        data = objects;
    }

    public void refreshData(List<ProfileSummary> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public ProfileSummary getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is offered and inflates a new one only otherwise.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        }
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView name = (TextView) view.findViewById(R.id.name);
        ProfileSummary item = getItem(position);
        // A null or empty avatar falls back to the bundled icon; otherwise "a.png" loads from the
        // http_url_required string followed by files/a.png.
        if (item.getAvatarUrl() == null || "".equals(item.getAvatarUrl())) {
            avatar.setImageResource(R.mipmap.test_rnqz);
        } else {
            ImageLoaderUtils.displayImage(getContext().getString(R.string.http_url_required) + "files/" + item.getAvatarUrl(), avatar);
        }
        name.setText(item.getName());
        return view;
    }
}
