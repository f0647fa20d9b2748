/*
 * Lists SsgyModel products in item_ssgq rows with a picture, name, creation time, description and
 * price, each row with its own call button. Rows are recycled through a ViewHolder stored as the
 * row's tag. The adapter is the click listener for every call button. Each bind tags the button
 * with its row position, and onClick passes the button to the listener given to
 * setOnInnerItemOnClickListener. The bitmap loader is created on the first bind and shared across
 * rows.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.R;

import java.util.Arrays;
import java.util.List;

public class SsgyAdapter extends BaseAdapter implements View.OnClickListener{
    private final Context context;
    private final List<SsgyModel> items;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    private InnerItemOnclickListener mListener;

    public SsgyAdapter(Context context, List<SsgyModel> items) {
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
        // The id is derived from the model's hashCode, not from the position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but it is only kept when the row is inflated.
        // Recycled rows take the one stored in their tag.
        ViewHolder holder = new ViewHolder();

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_ssgq,null);
            holder.picImage = (ImageView)convertView.findViewById(R.id.picImage);
            holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
            holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
            holder.descTV = (TextView) convertView.findViewById(R.id.descTV);
            holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
            holder.callBtn = (Button) convertView.findViewById(R.id.callBtn);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener and tag are reset on every bind, so a recycled button reports its current
        // row and not the one it last showed.
        holder.callBtn.setOnClickListener(this);
        holder.callBtn.setTag(position);

        SsgyModel item = (SsgyModel)getItem(position);
        String picStr = item.pic;
        // A row without a picture has its image cleared, so a recycled row's old image is not
        // shown.
        if(!"".equals(picStr) && picStr != null) {
            String urlStr;
            // Spaces are stripped and only the first comma-separated picture is shown. For
            // example, "p1.jpg,p2.jpg" shows "p1.jpg".
            List<String> list =  Arrays.asList(picStr.replace(" ", "").split(","));
            // A value that already starts with http is used unchanged. Otherwise it is resolved
            // under the base URL from http_url_required plus "files/".
            if(list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            }else {
                urlStr = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }

            // The loader is created on first use, then reused for every row.
            if(bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }

            bitmapUtils.display(holder.picImage, urlStr, config);
        }else {
            // The loader is also created here, because the first bound row may have no picture.
            if(bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(context);
                config = new BitmapDisplayConfig();
            }
            bitmapUtils.display(holder.picImage, null, config);
        }
        holder.titleTV.setText(item.productname);
        holder.timeTV.setText(item.createtime);
        holder.descTV.setText(item.productdesc);
        // The price and creation time are shown exactly as stored, with no formatting.
        holder.priceTV.setText(item.price);

        return convertView;
    }

    /**
     * Holds one row's child views, including the call button, so the lookups run once per inflated
     * row.
     */
    public static final class ViewHolder {
        ImageView picImage;
        TextView titleTV;
        TextView timeTV;
        TextView descTV;
        TextView priceTV;
        Button callBtn;
    }

    /**
     * This must be set before a call button is tapped, because onClick calls the listener without
     * checking it.
     */
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // This throws if no listener has been set. The passed view's tag holds the Integer row
        // position.
        mListener.itemClick(v);
    }

    // 供外部访问
    public interface InnerItemOnclickListener {
        /**
         * Receives the tapped call button, whose tag is the row position set in getView.
         */
        void itemClick(View view);
    }
}
