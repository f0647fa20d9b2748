/*
 * Renders gold-coin history rows from a list of records and reuses row views through a ViewHolder
 * tag. Each row shows a type label, the creation time as received, and the amount with a "+" in
 * front.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.GoldDetailBean;

import java.util.List;

/**
 * 金币明细列表：每行显示来源、时间和金币数
 */
public class GoldDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private List<GoldDetailBean.GoldPageBean.GoldListBean> mList;

    public GoldDetailAdapter(Context context, List<GoldDetailBean.GoldPageBean.GoldListBean> list) {
        this.context = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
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
            convertView = mInflater.inflate(R.layout.item_gold_detail, null);
            holder = new ViewHolder();
            holder.typeTv = (TextView) convertView.findViewById(R.id.gold_type_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.gold_time_tv);
            holder.amountTv = (TextView) convertView.findViewById(R.id.gold_amount_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoldDetailBean.GoldPageBean.GoldListBean item = mList.get(position);
        // 5 为每日签到（SignActivity 提交的 typeid）
        holder.typeTv.setText("5".equals(item.typeid) ? context.getString(R.string.gold_type_sign) : item.typeid);
        holder.timeTv.setText(item.createtime);
        // The "+" is always added in front, so an amount of 10 shows as "+10".
        holder.amountTv.setText("+" + item.amount);
        return convertView;
    }

    static class ViewHolder {
        TextView typeTv;
        TextView timeTv;
        TextView amountTv;
    }
}
