/*
 * Backs a ListView of followed shops from a list of shop records and reuses row views through a
 * ViewHolder stored as the row tag. setData swaps the list reference and redraws, and getData
 * hands back that same reference.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.bean.DpInfoBean;
import com.tt.love_agriculture.bean.GzzjBean;

import java.util.List;

/**
 * 关注的店铺列表：每行显示店铺 logo、名称、简介和地址
 */
public class FollowShopAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<DpInfoBean.DataBean> mList;
    private List<GzzjBean.PageBean.ListBean> focusList;

    public FollowShopAdapter(Context context, List<DpInfoBean.DataBean> list, List<GzzjBean.PageBean.ListBean> focusList) {
        this.context = context;
        this.mList = list;
        this.focusList = focusList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list is stored as given, not copied; null is accepted because getCount then returns 0.
     */
    public void setData(List<DpInfoBean.DataBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<DpInfoBean.DataBean> getData() {
        return mList;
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
            // Inflating without a parent means the layout_ parameters on the row's root in the XML
            // are not applied.
            convertView = mInflater.inflate(R.layout.item_follow_shop, null);
            holder = new ViewHolder();
            holder.logoImg = (ImageView) convertView.findViewById(R.id.shop_logo_img);
            holder.nameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
            holder.descTv = (TextView) convertView.findViewById(R.id.shop_desc_tv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.shop_address_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DpInfoBean.DataBean item = mList.get(position);
        // The placeholder must also be set for a null or empty logo, or a recycled row would keep
        // the previous shop's logo.
        if (item.getLogo() != null && !"".equals(item.getLogo())) {
            // A logo "a.png" loads from the base address followed by "files/a.png".
            ImageLoaderUtils.displayImage(context.getString(R.string.http_url_required) + "files/" + item.getLogo(), holder.logoImg);
        } else {
            holder.logoImg.setImageResource(R.mipmap.wutou);
        }
        holder.nameTv.setText(item.getRealname());
        holder.descTv.setText(item.getStoredesc());
        // The two parts are joined with no separator, and a null part prints as "null" through
        // string concatenation.
        holder.addressTv.setText(item.getLocation() + item.getDetaillocation());
        return convertView;
    }

    static class ViewHolder {
        ImageView logoImg;
        TextView nameTv;
        TextView descTv;
        TextView addressTv;
    }
}
