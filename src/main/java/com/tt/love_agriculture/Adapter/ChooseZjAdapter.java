/*
 * Shows experts as selectable rows with a round head picture, a name, two text lines and a
 * selected or unselected mark. The list is held by reference: the constructor or setList supplies
 * it, and removeall empties that same list. getView reuses recycled rows through a ViewHolder tag.
 * It builds the picture URL from the first comma-separated entry of headpic and picks the mark
 * from the item's status.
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseZjAdapter extends BaseAdapter {

	private final Context context;
	private List<ZJModel> items;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	private final Map<View, Map<Integer, View>> cache = new HashMap<View, Map<Integer, View>>();

	public void setList(List<ZJModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void removeall() {
		// Removing a list from itself empties it in place, so the caller's list object, which is
		// the one held here, becomes empty too.
		this.items.removeAll(items);
		notifyDataSetChanged();
	}

	public ChooseZjAdapter(Context context, List<ZJModel> items) {
		this.context = context;
		this.items = items;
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
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new holder is made on every call, but a recycled row swaps it for the holder stored in
		// its tag.
		ViewHolder holder = new ViewHolder();
			
		if (convertView == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mLayoutInflater.inflate(R.layout.item_zj_choose, null);
			holder.picImage = (RoundedImageView) convertView.findViewById(R.id.zjHeadImg);
			holder.zjNameTV = (TextView) convertView.findViewById(R.id.zjNameTV);
			holder.zjLevelTV = (TextView) convertView.findViewById(R.id.zjLevelTV);
			holder.zjGaTV = (TextView) convertView.findViewById(R.id.zjGaTV);
			holder.chooseImg = (ImageView) convertView.findViewById(R.id.chooseImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ZJModel item = (ZJModel) this.getItem(position);
		{   //Profile pic
			String picStr = item.headpic;
			// A null headpic passes the empty-string test and is caught by the null test after it;
			// in both cases the row shows the default picture.
			if (!"".equals(picStr) && picStr != null) {
			// Spaces are stripped before splitting and only the first entry is used, so " a.jpg,
			// b.jpg" yields a.jpg.
			List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
			String urlStr = null;
			// An entry starting with http is used as it is; anything else is taken as a file name
			// under the server's files/ path.
			if(list.get(0).startsWith("http")){
				urlStr = list.get(0);
			}else{
				String s = context.getString(R.string.http_url_required).toString() + "files/" + list.get(0);
				urlStr = s;
			}

			ImageLoaderUtils.displayImage(urlStr, holder.picImage);
			}else {
				holder.picImage.setImageResource(R.mipmap.wutouxiang);
			}
		}
		
		holder.zjNameTV.setText(item.realname);
		holder.zjLevelTV.setText(item.goodat);//等级
		holder.zjGaTV.setText(item.goodat);
		// Only status "1" shows the selected mark; any other value, null included, shows the
		// unselected one.
		if("1".equals(item.status)){
			holder.chooseImg.setImageResource(R.mipmap.xuanzhong_d);
		}else {
			holder.chooseImg.setImageResource(R.mipmap.weixuan_d);
		}
		return convertView;
	}

	public static final class ViewHolder {
		RoundedImageView picImage;
		TextView zjNameTV ;
		TextView zjLevelTV ;
		TextView zjGaTV ;
		ImageView chooseImg;
	}

}
