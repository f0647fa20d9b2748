/*
 * Binds ShopGoodsEntity items to item_nspt_shop_goods rows, showing the first picture, label, both
 * prices formatted with money_type_str, and the name. Rows are recycled through a ViewHolder
 * stored as the row's tag. The bitmap loader and its display config are built once in the
 * constructor and shared by all rows. A null list element blanks the row's contents instead of
 * binding them.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.ShopGoodsEntity;

import java.util.List;

public class NsptShopGoodsAdapter extends BaseAdapter {
	private final Context context;
	private LayoutInflater mLayoutInflater;
	private List<ShopGoodsEntity> items;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	public NsptShopGoodsAdapter(Context context,List<ShopGoodsEntity> items) {
		this.context = context;
		this.items=items;
		mLayoutInflater = LayoutInflater.from(context);
		// The field is still null when the constructor runs, so every instance creates its own
		// loader and config here.
		if(bitmapUtils == null){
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
		// The id is derived from the entity's hashCode rather than from the position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// On a row's first bind it is inflated, its children are found once and kept in a holder
		// set as the tag. Later binds only read the tag back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_nspt_shop_goods, null);
			viewHolder.goodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
			viewHolder.goodsTypeTv = (TextView) convertView.findViewById(R.id.goods_type_tv);
			viewHolder.currPriceTv = (TextView) convertView.findViewById(R.id.curr_price_tv);
			viewHolder.originPriceTv=(TextView) convertView.findViewById(R.id.origin_price_tv);
			viewHolder.goodsTitleTv = (TextView) convertView.findViewById(R.id.main_title_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The strike-through flag is added to the existing paint flags, so anti-aliasing is kept.
		viewHolder.originPriceTv.getPaint().setFlags(
				viewHolder.originPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// A null item clears the recycled row's content.
		if(items!=null&&items.get(position)!=null){
			ShopGoodsEntity bean=items.get(position);
			String picStr = bean.goodspic;
			// Only the first comma-separated entry is used, and it is always prefixed with the
			// base URL and "files/", with no http check or space removal. split returns at least
			// one element for any non-null string, so the length check passes whenever picStr is
			// non-null.
			String[] pics=picStr.split(",");
			if(pics.length>0){
				String urlStr = context.getString(R.string.http_url_required).toString() + "files/" + pics[0];
				bitmapUtils.display(viewHolder.goodsIv, urlStr, config);
			}
			viewHolder.goodsTypeTv.setText(bean.label);
			// money_type_str serves as a format pattern with the price as its single argument.
			viewHolder.currPriceTv.setText(String.format(context.getString(R.string.money_type_str),bean.currentprice));
			viewHolder.originPriceTv.setText(String.format(context.getString(R.string.money_type_str),bean.originalprice));
			viewHolder.goodsTitleTv.setText(bean.goodsname);
		} else {
			bitmapUtils.display(viewHolder.goodsIv, null, config);
			viewHolder.goodsTypeTv.setText("");
			viewHolder.currPriceTv.setText("");
			viewHolder.originPriceTv.setText("");
			viewHolder.goodsTitleTv.setText("");
		}
		return convertView;
	}
	/**
	 * Holds one row's child views so findViewById runs only when that row is inflated.
	 */
	class ViewHolder {
		ImageView goodsIv;
		TextView goodsTypeTv;
		TextView currPriceTv;
		TextView originPriceTv;
		TextView goodsTitleTv;
	}
}
