/*
 * Shows a collection list of YzscCollectBean.CollectBean entries, each with a goods picture, a
 * formatted current price and a title taken from the entry's hostDetail. The list is passed to the
 * constructor and replaced through refreshList. getCount and getItem read it directly, so it must
 * not be null. Row child views are kept in a ViewHolder set as the row tag, and pictures go
 * through one BitmapUtils created in the constructor.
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
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.YzscCollectBean;

import java.util.List;

/**
 * 收藏列表适配器
 */
public class YzscCollectWalletAdapter extends BaseAdapter {
    private final Context context;
    private List<YzscCollectBean.CollectBean> items;
    private LayoutInflater mLayoutInflater;

    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public YzscCollectWalletAdapter(Context context, List<YzscCollectBean.CollectBean> items) {
        this.context = context;
        this.items = items;
        this.mLayoutInflater = LayoutInflater.from(context);
        // The field is always null at this point in a new object, so the loader and its display
        // config are created here.
        if (bitmapUtils == null) {
            this.bitmapUtils = new BitmapUtils(this.context);
            this.config = new BitmapDisplayConfig();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids come from the entry's hashCode, so equal hashes give equal ids.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_yzsc_collect, null);
            viewHolder.goodsIv = (ImageView) convertView.findViewById(R.id.goods_bg_iv);
            viewHolder.currPriceTv = (TextView) convertView.findViewById(R.id.curr_price_tv);
            viewHolder.goodsTitleTv = (TextView) convertView.findViewById(R.id.goods_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Entries that are null or lack hostDetail skip all binding.
        if (items != null && items.get(position) != null) {
            YzscCollectBean.CollectBean bean = items.get(position);
            if (bean.hostDetail != null) {
                this.loadImage(viewHolder.goodsIv, bean.hostDetail.headpic);
                // The price is passed to the money_type_str format resource, so that resource's
                // format specifier must fit the type of currentprice.
                viewHolder.currPriceTv.setText(String.format(this.context.getString(R.string.money_type_str), bean.hostDetail.currentprice));
                viewHolder.goodsTitleTv.setText(bean.hostDetail.name);
            }
        }
        return convertView;
    }

    /**
     * @param list --新数据
     */
    public void refreshList(List<YzscCollectBean.CollectBean> list) {
        // The given list is kept itself, not copied, and must be non-null for getCount.
        this.items = list;
        this.notifyDataSetChanged();
    }

    // 加载图片
    private void loadImage(ImageView iv, String headpic) {
        // Repeats the constructor's creation step, so loading works even when the loader field is
        // unset.
        if (bitmapUtils == null) {
            this.bitmapUtils = new BitmapUtils(this.context);
            this.config = new BitmapDisplayConfig();
        }
        // A null headpic loads nothing. split always returns at least one element, and only the first
        // one is loaded.
        if (headpic == null) {
            return;
        }
        String[] pics = headpic.split(",");
        if (pics.length > 0) {
            // Example: headpic "p1.png,p2.png" loads the base URL string plus "files/p1.png".
            String urlStr = this.context.getString(R.string.http_url_required).toString() + "files/" + pics[0];
            bitmapUtils.display(iv, urlStr, this.config);
        }
    }

    /**
     * 内部类
     */
    class ViewHolder {
        ImageView goodsIv;//--商品图片
        TextView currPriceTv;//--现价
        TextView goodsTitleTv;//--商品标题
    }
}
