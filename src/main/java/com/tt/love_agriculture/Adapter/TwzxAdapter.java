/*
 * Shows TwzxModel entries as rows with a 100 by 100 picture, a title, a summary and category text.
 * The list is set after construction through setItems, which refreshes the view, and until then
 * getCount reports zero rows. Each row's child views are cached in a ViewHolder stored as the
 * row's tag. The picture is loaded with Glide from the first entry of the item's headpic.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.TwzxModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwzxAdapter extends BaseAdapter {
    private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();

    private final Context context;
    private List<TwzxModel> items;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public TwzxAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<TwzxModel> getItems() {
        return items;
    }

    public void setItems(List<TwzxModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids come from the item's hashCode, so equal hashes give equal ids.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created on every call but is kept only when a new row is inflated. On a
        // recycled row, the holder stored in the tag replaces it.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_twzx, null);

            holder.picImg = (ImageView) convertView.findViewById(R.id.picImg);
            holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
            holder.summaryTV = (TextView) convertView.findViewById(R.id.summaryTV);
            holder.typeTV = (TextView) convertView.findViewById(R.id.typeTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TwzxModel item = (TwzxModel) getItem(position);

        // 头像
        String picStr = item.getHeadpic();
        // Spaces are removed and only the text before the first comma is used. A value not
        // starting with "http" gets the base URL string plus "files/" in front, so "p.jpg" becomes
        // base plus "files/p.jpg".
        if (!"".equals(picStr) && picStr != null) {
            picStr = picStr.replace(" ", "");
            List<String> list = Arrays.asList(picStr.split(","));
            String urlStr = "";
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            // override(100, 100) makes Glide size the loaded image to 100 by 100 pixels instead of
            // the source size.
            Glide.with(context).load(urlStr).apply(new RequestOptions().override(100, 100)).into(holder.picImg);
        } else {
            // A null or empty headpic shows the wutouxiang placeholder, which also replaces any
            // image left on a recycled row.
            holder.picImg.setImageResource(R.mipmap.wutouxiang);
        }

        holder.titleTV.setText(item.getTitle());
        holder.summaryTV.setText(item.getSummary());
        holder.typeTV.setText(item.getArticleclassidtext());
        return convertView;
    }

    public static final class ViewHolder {
        ImageView picImg;
        TextView titleTV;
        TextView summaryTV;
        TextView typeTV;
    }
}
