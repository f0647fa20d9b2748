/*
 * Feeds a list view with chain-shop rows, each showing a logo, a name, a contact line and an
 * address. The constructor takes the list and builds one BitmapUtils loader and one display config
 * that every row shares. getView inflates a new row or reuses a recycled one, keeps the row's
 * views in a ViewHolder tag, and fills them from the item at that position. refreshData swaps in a
 * new list and redraws.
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
import com.tt.love_agriculture.bean.ChainShopBean;

import java.util.List;

public class ChainShopAdapter extends BaseAdapter {
	private final Context context;
	private List<ChainShopBean.ChainBean> items;
	private LayoutInflater mLayoutInflater;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	public ChainShopAdapter(Context context,List<ChainShopBean.ChainBean> items) {
		this.context = context;
		this.items = items;
		mLayoutInflater = LayoutInflater.from(context);
		// A new adapter's fields start null, so this block always runs here, giving each adapter
		// its own loader and a single config reused for every row.
		if (this.bitmapUtils == null) {
			this.bitmapUtils = new BitmapUtils(context);
			this.config = new BitmapDisplayConfig();
		}
	}
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, not its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and looked up; a recycled row brings its holder back
		// through the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_chain_shop, null);
			viewHolder.shopIv = (ImageView) convertView.findViewById(R.id.shop_ic_iv);
			viewHolder.shopTitleTv = (TextView) convertView.findViewById(R.id.shop_title_tv);
			viewHolder.contactTv = (TextView)convertView.findViewById(R.id.contact_tv);
			viewHolder.addressTv = (TextView)convertView.findViewById(R.id.address_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (this.items != null) {

			if (items.get(position)!=null) {
				ChainShopBean.ChainBean chainBean = items.get(position);
				if (chainBean.logo!=null){
					String urlStr ;
					// The logo is a file name joined to the base URL string resource under files/,
					// so logo a.png gives the base followed by files/a.png.
					String s = context.getString(R.string.http_url_required).toString() + "files/"+chainBean.logo;
					urlStr = s;
					this.bitmapUtils.display(viewHolder.shopIv, urlStr, this.config);
				} else {
					this.bitmapUtils.display(viewHolder.shopIv, null, this.config);
				}
				viewHolder.shopTitleTv.setText(chainBean.name);
				// Contact name and phone share one line with a space between them; string
				// concatenation shows a null part as the text null.
				viewHolder.contactTv.setText(chainBean.contact+" "+chainBean.phonenumber);
				viewHolder.addressTv.setText(chainBean.address);
			}

		}

		return convertView;
	}

	class ViewHolder {
		ImageView shopIv ;
		TextView shopTitleTv;
		TextView contactTv;
		TextView addressTv;
	}
	/**
	 * 刷新数据
	 */
	public void refreshData(List<ChainShopBean.ChainBean> chainList) {
		// The new list replaces the held reference without copying, so later changes the caller
		// makes show on the next redraw.
		this.items = chainList;
		this.notifyDataSetChanged();
	}
}
