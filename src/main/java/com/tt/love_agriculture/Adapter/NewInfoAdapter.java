/*
 * Binds article items into rows with the author's avatar and name, title, relative creation time,
 * two counts, content text and up to three attachment images. Images load through xUtils
 * BitmapUtils, created on first need together with one shared display config and reused for every
 * row. Avatar and attachment fields hold comma-separated names, with spaces removed before
 * splitting. Row views are recycled through a ViewHolder stored in the view's tag.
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

/**
 * 新闻数据适配器
 *
 */
public class NewInfoAdapter extends BaseAdapter {

    private final Map<View, Map<Integer, View>> cache = new HashMap<>();
    private final List<AppartcleModel> items;
    private final Context context;
    /**
     * Created together with config the first time an image is needed; every use checks for null
     * first.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public NewInfoAdapter(Context context, List<AppartcleModel> items) {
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
        // Used only for a new row; for a recycled row it is replaced by the holder from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_newinfo, null);
            holder.picImage =  (CircleImageView) convertView.findViewById(R.id.picImage);//头像
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);//姓名
            holder.locationTV = (TextView) convertView.findViewById(R.id.locationTV);//地址
            holder.contentTV = (TextView) convertView.findViewById(R.id.contentTV);//内容
            holder.showTimeTV = (TextView) convertView.findViewById(R.id.showTimeTV);//显示时间
            holder.lyTV = (TextView) convertView.findViewById(R.id.lyTV);//留言次数
            holder.dzTimeTV = (TextView) convertView.findViewById(R.id.dzTimeTV);//点赞次数
            holder.imageOne  = (ImageView) convertView.findViewById(R.id.imageOne);//照片
            holder.imageTwo  = (ImageView) convertView.findViewById(R.id.imageTwo);//照片
            holder.imageThree  = (ImageView) convertView.findViewById(R.id.imageThree);//照片

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppartcleModel item = (AppartcleModel) getItem(position);

        //这个头像的显示图片需要在拼接中添加上主地址
        String url="";
        // Only the first name in the avatar list is used; a name starting with "http" is taken as
        // is, any other is put under the base URL plus "files/".
        String pictureStr=item.ue.headpic;
        if (!"".equals(pictureStr) && pictureStr!=null ){
            List<String> list = Arrays.asList(pictureStr.replace(" ", "").split(","));
            if (list.get(0).startsWith("http")) {
                url = list.get(0);
            } else {
                url = context.getString(R.string.http_url_required).toString() + "files/";
                url = url + list.get(0);
            }
            if (bitmapUtils==null){
                bitmapUtils=new BitmapUtils(context);
                config=new BitmapDisplayConfig();
            }
            bitmapUtils.display(holder.picImage,url,config);
        }

        holder.nameTV.setText(item.ue.username);
        holder.locationTV.setText(item.getTitle());
        holder.showTimeTV.setText(TimeUtil.getTimeInterval(item.getCreatetime()));
        // lyTV receives the like count and dzTimeTV the focus count.
        holder.lyTV.setText(item.getLikecnt());
        holder.dzTimeTV.setText(item.getFocuscnt());
        holder.contentTV.setText(item.getContent());

        String attachmentStr=item.getAttachment();
        // Attachments always resolve under "files/", with no http check. Only the first three fill
        // image slots and any extra are ignored. All slots are cleared before they are filled.
        if (bitmapUtils==null){
            bitmapUtils=new BitmapUtils(context);
            config=new BitmapDisplayConfig();
        }
        bitmapUtils.display(holder.imageOne,null,config);
        bitmapUtils.display(holder.imageTwo,null,config);
        bitmapUtils.display(holder.imageThree,null,config);
        if(!"".equals(attachmentStr) && attachmentStr!=null){
            // Example: "a.jpg, b.jpg" gives imageOne the base URL plus "files/a.jpg" and imageTwo
            // "files/b.jpg", while imageThree keeps the empty state set above.
            List<String> list = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            // Names past the third match no branch and are skipped.
            for (int j=0;j<list.size();j++){
                if (j==0){
                    url = context.getString(R.string.http_url_required).toString() + "files/";
                    url = url + list.get(j);
                    if (bitmapUtils==null){
                        bitmapUtils=new BitmapUtils(context);
                        config=new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageOne,url,config);
                }else if (1==j){
                    url = context.getString(R.string.http_url_required).toString() + "files/";
                    url = url + list.get(j);
                    if (bitmapUtils==null){
                        bitmapUtils=new BitmapUtils(context);
                        config=new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageTwo,url,config);
                }else if (2==j){
                    url = context.getString(R.string.http_url_required).toString() + "files/";
                    url = url + list.get(j);
                    if (bitmapUtils==null){
                        bitmapUtils=new BitmapUtils(context);
                        config=new BitmapDisplayConfig();
                    }
                    bitmapUtils.display(holder.imageThree,url,config);
                }
            }
        }

        return convertView;
    }

    /**
     * Fields are filled once when a row is inflated and read on every later bind of that row.
     */
    public static final class ViewHolder {
        CircleImageView picImage;
        TextView nameTV;
        TextView locationTV;
        TextView contentTV;
        TextView showTimeTV;
        TextView lyTV;
        TextView dzTimeTV;
        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
    }

}
