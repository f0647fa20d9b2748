/*
 * Renders each KcListBean as a row with its title and a checkbox that shows only while flage is
 * true, which KechengActivity toggles for edit mode. Tapping a checkbox flips isCheck on the bean
 * itself, and the activity reads those flags to pick the courses to delete.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tt.love_agriculture.R;

import java.util.List;

public class KechengAdapter extends BaseAdapter {
	/** context */
	private Context mContext;
	/** 数据源 */
	private List<KcListBean> mDatas;
	/** inflater */
	private LayoutInflater mInflater;
	/**
	 * Edit-mode flag set directly by KechengActivity, which calls notifyDataSetChanged afterwards
	 * so rows redraw.
	 */
	public boolean flage =false;
	public KechengAdapter(Context context, List<KcListBean> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public void setData(List<KcListBean> mDatas) {
		// Keeps the passed list itself, not a copy, so later changes to it show on the next
		// redraw.
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kecheng_activity, null);
			holder = new ViewHolder();
			holder.checkboxOperateData = (CheckBox) convertView.findViewById(R.id.cb);
			holder.zjNameTV = (TextView) convertView.findViewById(R.id.kecheng_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final KcListBean KcListBean  = mDatas.get(position);
		if (KcListBean != null ) {
			holder.zjNameTV.setText(mDatas.get(position).getTitle());
				if(flage){
					holder.checkboxOperateData.setVisibility(View.VISIBLE);
				}else{
					holder.checkboxOperateData.setVisibility(View.GONE);
				}
				// Rows are recycled, so the tick is reset from this bean on every bind; a reused
				// view would otherwise keep the previous row's state.
				holder.checkboxOperateData.setChecked(KcListBean.isCheck);
				// The listener captures this row's bean, so a tap updates the course shown, not
				// the one the recycled view held before.
				holder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (KcListBean.isCheck) {
							KcListBean.isCheck = false;
						} else {
							KcListBean.isCheck = true;
						}
					}
				});
			}
		return convertView;
	}

	class ViewHolder {
		public TextView zjNameTV;
		public CheckBox checkboxOperateData;
	}
}
