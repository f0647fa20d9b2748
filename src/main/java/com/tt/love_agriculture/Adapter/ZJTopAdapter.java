/*
 * Fills a list of expert rows with an avatar, a name and a technical title taken from ZJModel
 * items. getView inflates a row only when no view is recycled and keeps its child views in a
 * ViewHolder stored as the tag. The avatar source is the first comma-separated entry of headpic,
 * used as is when it starts with "http" and otherwise prefixed with the base URL string and
 * "files/". BitmapUtils and its config are created on the first row that has a picture and reused
 * for every later one.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.view.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class ZJTopAdapter extends BaseAdapter {
    private final Context context;
    private final List<ZJModel> items;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    /**
     * Keeps the caller's list as given; the image loader is not created here.
     */
    public ZJTopAdapter(Context context, List<ZJModel> items) {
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
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // On a recycled row this new holder is replaced by the one from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
           LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = layoutInflater.inflate(R.layout.item_zj_top, null);
            holder.zjHeadImg = (CircleImageView) convertView.findViewById(R.id.headImg);
            holder.zjNameTV = (TextView) convertView.findViewById(R.id.nameTV);
            holder.zjLevelTV = (TextView) convertView.findViewById(R.id.levelTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ZJModel item = (ZJModel) getItem(position);

        String picStr = item.headpic;
        // Null and empty headpic skip image loading and clear any avatar left on a recycled row.
        if (!"".equals(picStr) && picStr != null) {

            // Spaces are removed before splitting, e.g. "a.png, b.png" becomes "a.png,b.png" and
            // the first entry "a.png" is used.
            List<String> list = Arrays.asList(
                    picStr.replace(" ", "").split(","));

            String urlStr;
            // A full address is used unchanged, while a bare file name gets the base URL string
            // and "files/" in front.
            if(list.get(0).startsWith("http")){
                urlStr = list.get(0);
            }else{
                urlStr = context.getString(R.string.http_url_required).toString() +"files/"+list.get(0);
            }

            // Created once, on the first row with a picture, and shared after that.
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
            bitmapUtils.display(holder.zjHeadImg, urlStr,
                    config);
        } else {
            holder.zjHeadImg.setImageDrawable(null);
        }
        holder.zjNameTV.setText(item.realname);
        holder.zjLevelTV.setText(item.technicaltitle);

        return convertView;
    }

    /**
     * Child views found once per inflated row and reused through the row's tag.
     */
    public static final class ViewHolder {
        CircleImageView zjHeadImg;
        TextView zjNameTV;
        TextView zjLevelTV;
    }

}
