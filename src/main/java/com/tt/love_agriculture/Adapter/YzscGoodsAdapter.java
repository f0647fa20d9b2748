/*
 * Fills a list of shop goods rows from a list of GoodsBean entries. getView inflates a row only
 * when no view is recycled, caches its child views in a ViewHolder stored as the row's tag, and on
 * each bind writes the item's first picture, category, current and original prices, comment count
 * and name. Every row loads its picture through the one BitmapUtils and display config created in
 * the constructor.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.GoodsBean;

import java.util.List;

/**
 * 类 描 述：商城商品适配器
 */
public class YzscGoodsAdapter extends BaseAdapter {
 
    /**
     * The caller's list is held by reference, not copied; it must be non-null because getCount
     * calls size on it.
     */
    private  List<GoodsBean> items;
    private final Context context;
    private LayoutInflater mLayoutInflater;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig config;

    public YzscGoodsAdapter(Context context, List<GoodsBean> items) {
        this.context = context;
        this.items = items;
        mLayoutInflater = LayoutInflater.from(context);

        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(context);
            config = new BitmapDisplayConfig();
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

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, not its position, so it follows the bean's own hashCode
        // rules.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_yzsc_goods, null);
            viewHolder.goodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
            viewHolder.goodsTypeTv = (TextView) convertView.findViewById(R.id.goods_type_tv);
            viewHolder.currPriceTv = (TextView) convertView.findViewById(R.id.curr_price_tv);
            viewHolder.originPriceTv = (TextView) convertView.findViewById(R.id.origin_price_tv);
            viewHolder.commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
            viewHolder.goodsTitleTv = (TextView) convertView.findViewById(R.id.main_title_tv);
            viewHolder.shoppingBtn = (ImageView) convertView.findViewById(R.id.shopping_ic_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, not only on inflate, so a recycled row keeps the strike-through. The
        // other paint flags are kept.
        viewHolder.originPriceTv.getPaint().setFlags(viewHolder.originPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A null item skips every setter, so the row keeps whatever it showed when inflated or
        // last bound.
        if (items != null && items.get(position) != null && items.size() != 0) {
            GoodsBean bean = items.get(position);
            // An empty headpic loads nothing, so the image view is left as it was.
            if (bean.headpic != null && !TextUtils.isEmpty(bean.headpic)){
                // headpic is a comma-separated list and only its first entry is shown, e.g.
                // "a.jpg,b.jpg" loads the base URL string followed by "files/a.jpg".
                String[] pics = bean.headpic.split(",");
               // split drops trailing empty strings, so a headpic of "," gives an empty array and
               // this check stops pics[0] from throwing.
               if (pics.length > 0){
                   String urlStr= context.getString(R.string.http_url_required).toString() + "files/"+pics[0];
                   bitmapUtils.display(viewHolder.goodsIv, urlStr, config);
               }
            }
            viewHolder.goodsTypeTv.setText(bean.prodcategory);
            // Both prices go through the same money_type_str format resource, so its placeholder
            // must accept the types of both currentprice and originalprice.
            viewHolder.currPriceTv.setText(String.format(context.getString(R.string.money_type_str), bean.currentprice));
            viewHolder.originPriceTv.setText(String.format(context.getString(R.string.money_type_str), bean.originalprice));
            // The count is followed by a fixed text suffix, not a string resource.
            viewHolder.commentTv.setText(bean.commentcnt+"条评论");
            viewHolder.goodsTitleTv.setText(bean.name);
        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, so later binds skip findViewById.
     */
    class ViewHolder {
        ImageView goodsIv;
        ImageView shoppingBtn;
        TextView goodsTypeTv;
        TextView currPriceTv;
        TextView originPriceTv;
        TextView goodsTitleTv;
        TextView commentTv;
    }

}
