/*
 * Shows a tracking timeline in which each LogisticsBean becomes a row with a dot, date, time,
 * status, detail and a connecting line. The list starts empty and is swapped as a whole by
 * refreshLogistics, which then asks the list view to redraw. getView reads the list at draw time,
 * so rows show the list passed in last. Each bean's isReal flag picks the dot image and the line
 * colour, and the last row drops its line so the timeline ends at the final dot.
 */
package com.tt.love_agriculture.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.LogisticsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 描 述：商城物流信息适配器
 */
public class YzscLogisticsAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 until refreshLogistics is called.
     */
    private List<LogisticsBean> items  = new ArrayList<>();
    private final Context context;
    private LayoutInflater mLayoutInflater;

    public YzscLogisticsAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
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

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_yzsc_logistics, null);
            viewHolder.logiRoundIv = (ImageView) convertView.findViewById(R.id.logi_round_iv);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.logi_date_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.logi_time_tv);
            viewHolder.logiLineV = convertView.findViewById(R.id.logi_line_view);
            viewHolder.logiStatusTv = (TextView) convertView.findViewById(R.id.logi_status_tv);
            viewHolder.logiDetailTv = (TextView) convertView.findViewById(R.id.logi_detail_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips binding and leaves the row's previous content.
        if (items != null && items.get(position) != null) {
            LogisticsBean bean = items.get(position);

            // isReal chooses both the dot image here and the line colour below, so the two stay
            // matched on each row.
            viewHolder.logiRoundIv.setBackgroundResource(bean.isReal? R.mipmap.dian_lv:R.mipmap.dian_bai);
            viewHolder.dateTv.setText(bean.date);
            viewHolder.timeTv.setText(bean.time);
            viewHolder.logiStatusTv.setText(bean.status);
            viewHolder.logiDetailTv.setText(bean.detail);
            // Only the final row hides its line; e.g. with 3 items, position 2 gets GONE while
            // positions 0 and 1 show a line.
            if (position == items.size() - 1){
                viewHolder.logiLineV.setVisibility(View.GONE);
            }else {
                // Visibility and colour are set again on every bind because a recycled row may
                // have been the last row before.
                viewHolder.logiLineV.setVisibility(View.VISIBLE);
                viewHolder.logiLineV.setBackgroundColor(context.getResources().getColor(bean.isReal? R.color.mainColor:R.color.bar_grey_50));
            }

        }

        return convertView;
    }


    /**
     * Replaces the held list instead of copying into it; passing null makes the next getCount
     * throw, so callers must pass a list, even an empty one.
     */
    public void refreshLogistics(List<LogisticsBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView logiRoundIv;
        View logiLineV;
        TextView dateTv;
        TextView timeTv;
        TextView logiStatusTv;
        TextView logiDetailTv;
    }

}
