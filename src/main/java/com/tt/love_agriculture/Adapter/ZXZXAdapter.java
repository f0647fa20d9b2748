/*
 * Shows a fixed list of AppartcleModel posts, passed to the constructor, as ListView rows with
 * avatar, author name, creation time, relative time, two counts, text and up to three attachment
 * images. Images are loaded with xUtils BitmapUtils, which is created on first need and shared by
 * all rows. The rows carry no click handling.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.view.CircleImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZXZXAdapter extends BaseAdapter {


    private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();
    // 每个item的对应的值
    private final List<AppartcleModel> items;
    private final Context context;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public ZXZXAdapter(Context context, List<AppartcleModel> items) {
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
        // The id comes from the model's hashCode rather than the position, so it depends on how
        // AppartcleModel defines hashCode.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating with a null parent drops the layout parameters set on the root element of
            // item_zxzx.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_zxzx, null);
            holder.picImage = (CircleImageView) convertView.findViewById(R.id.picImage);
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            holder.locationTV = (TextView) convertView.findViewById(R.id.locationTV);
            holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);
            holder.showTimeTV = (TextView) convertView.findViewById(R.id.showTimeTV);
            holder.lyTV = (TextView) convertView.findViewById(R.id.lyTV);
            holder.dzTimeTV = (TextView) convertView.findViewById(R.id.dzTimeTV);
            holder.imageOne = (ImageView) convertView.findViewById(R.id.imageOne);
            holder.imageTwo = (ImageView) convertView.findViewById(R.id.imageTwo);
            holder.imageThree = (ImageView) convertView.findViewById(R.id.imageThree);

            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }
        final AppartcleModel item = (AppartcleModel) getItem(position);
        // ue is read without a check, so each item needs a user entry. Only the first
        // comma-separated avatar path is used, and one starting with "http" is loaded unchanged.
        final String picStr=item.ue.headpic;
        holder.picImage.setImageDrawable(null);
        if(!"".equals(picStr)&&picStr!=null){
            final List<String> list= Arrays.asList(picStr.replace(" ", "").split(","));
            String urlStr;
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }
            // The loader is built lazily with a default display config, then reused for every row.
            // The same test precedes each display call because any of them may be the first to
            // need it.
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
            bitmapUtils.display(holder.picImage, urlStr, config);
        }
        holder.nameTV.setText(item.ue.username);
        // The location view receives the raw createtime. lyTV gets the like count and dzTimeTV the
        // focus count.
        holder.locationTV.setText(item.getCreatetime());
        holder.showTimeTV.setText(TimeUtil.getTimeInterval(item.getCreatetime()));
        holder.lyTV.setText(item.getLikecnt());
        holder.dzTimeTV.setText(item.getFocuscnt());
        holder.contentTV.setText(item.getContent());
        final  String attachmentStr=item.getAttachment();
        // Images a recycled row still shows are cleared, so extra slots stay blank for a post with
        // fewer attachments. Example: "a.jpg, b.jpg" fills imageOne and imageTwo with the base URL
        // plus "files/a.jpg" and "files/b.jpg". Anything past a third entry is skipped.
        holder.imageOne.setImageDrawable(null);
        holder.imageTwo.setImageDrawable(null);
        holder.imageThree.setImageDrawable(null);
        if(!"".equals(attachmentStr)&&attachmentStr!=null){
            final List<String> list= Arrays.asList(attachmentStr.replace(" ", "").split(","));

            for (int i=0;i<list.size();i++){
                if (i==0){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageOne, urlStr, config);
                }else if (1==i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageTwo, urlStr, config);
                }else if (2==i){
                    String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(2);
                    if (bitmapUtils == null) {
                        bitmapUtils = new BitmapUtils(context);
                        config = new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageThree, urlStr, config);
                }
            }
        }

        return convertView;
    }


    /**
     * A plain holder filled once per inflated row and kept in its tag. Being static, it holds no
     * reference to the adapter.
     */
    public static final class ViewHolder {

        CircleImageView picImage;//头像
        TextView nameTV;//姓名
        TextView locationTV;//定位
        TextView contentTV;//内容
        TextView showTimeTV;//显示时间
        TextView lyTV;//留言数
        TextView dzTimeTV;//点赞次数

        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
    }
}
