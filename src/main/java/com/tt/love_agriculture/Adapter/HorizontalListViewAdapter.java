/*
 * Feeds a horizontal list with one picture and one title per item. The picture is the first entry
 * of the item's comma-separated attachment string. It is loaded as is when it starts with "http";
 * otherwise it is resolved under the server's "files/" path.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;

import java.util.List;

/**
 * 专家主页的推荐产品：横向列表，每项显示产品的第一张图片和名称
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<AppartcleModel> mList;

    public HorizontalListViewAdapter(Context context, List<AppartcleModel> list) {
        this.context = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_horizontal_rp, null);
            holder = new ViewHolder();
            holder.rpImg = (ImageView) convertView.findViewById(R.id.rp_img);
            holder.rpTitle = (TextView) convertView.findViewById(R.id.rp_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppartcleModel item = mList.get(position);
        String picStr = item.getAttachment();
        if (picStr != null && !"".equals(picStr)) {
            // Spaces are removed before splitting, so " a.jpg, b.jpg" becomes "a.jpg,b.jpg" and
            // then "a.jpg".
            String first = picStr.replace(" ", "").split(",")[0];
            // The "http" prefix also matches "https". A bare name "a.jpg" becomes the base address
            // followed by "files/a.jpg".
            String urlStr = first.startsWith("http") ? first
                    : context.getString(R.string.http_url_required) + "files/" + first;
            ImageLoaderUtils.displayImage(urlStr, holder.rpImg);
        } else {
            // Set on recycled rows too, so an item with no attachment never shows the previous
            // item's picture.
            holder.rpImg.setImageResource(R.mipmap.shipinzhanwei);
        }
        holder.rpTitle.setText(item.getTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView rpImg;
        TextView rpTitle;
    }
}
