/*
 * Lists followed experts and lets the user stop following one. Each row's button opens a confirm
 * dialog; on confirm, a worker thread builds a JSON request with the stored token and queues it on
 * the adapter's OkHttp client. The reply callback runs off the main thread, so it only posts a
 * message. On code "200" the handler removes that expert from mList, rewrites the stored focuslist
 * id string and redraws; on any failure message it shows a toast. Rows come in through setData,
 * addList and clear.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mylhyl.superdialog.SuperDialog;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.StringUtil;
import com.tt.love_agriculture.bean.GzzjBean;
import com.tt.love_agriculture.bean.HomeBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowExpertAdapter extends BaseAdapter {

	/**
	 * Must be a FragmentActivity, because the dialog builder casts it to one.
	 */
	private Activity context;
	private LayoutInflater mInflater;
	private HomeBean.HomeInfoItem mItem;
	private List<GzzjBean.PageBean.ListBean> list_zj;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private List<ZJModel> mList ;
	/**
	 * Holds the position of the last clicked row. The handler removes the row carried in its
	 * message, so a later click before the reply comes back does not change which row is removed.
	 */
	private int pos =0;
	private String focusStr ;
	@Override
	public int getCount() {
		// A null list shows no rows.
		return mList==null?0:mList.size();
	}
	/**
	 * Built with no looper argument, the handler binds to the thread that creates the adapter, so
	 * the adapter must be created on the main thread for these UI updates to run there.
	 */
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//删除
				ZJModel removed = (ZJModel) msg.obj;
				// Removes the first entry equal to the captured model; if that expert is already
				// gone, the list is left unchanged.
				mList.remove(removed);
				SharedPreferences preferences = context.getSharedPreferences("focuslist", Context.MODE_PRIVATE);
				//存入数据
				SharedPreferences.Editor usrInfo = preferences.edit();
				// Saves the stored follow list trimmed of the removed expert's id.
				focusStr = StringUtil.delStr(preferences.getString("list", ""), removed.getId());
				usrInfo.putString("list",focusStr);
				// commit writes synchronously, before the redraw.
				usrInfo.commit();
				notifyDataSetChanged();
				break;
			// Both a failed call and a reply whose code is not "200" end here.
			case 2:
				Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the expert model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call, but a recycled row replaces it with the tagged one.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_follow_expert, null);
			holder.expertImg = (RoundedImageView) convertView.findViewById(R.id.expert_img);
			holder.zjNameTV = (TextView) convertView.findViewById(R.id.zjNameTV);
			holder.zjLevelTV = (TextView) convertView.findViewById(R.id.zjLevelTV);
			holder.zjscTV = (TextView) convertView.findViewById(R.id.zjscTV);
			holder.zjGzBtn = (TextView) convertView.findViewById(R.id.zjGzBtn);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//获得特定的item对象
		if (mList.get(position)!=null){
			holder.zjNameTV.setText(mList.get(position).getRealname()+"");
			holder.zjLevelTV.setText(mList.get(position).getIndividualresume());

			holder.zjscTV.setText("擅长："+mList.get(position).getGoodat());
			// headpic is always treated as a file name under the server's files/ path.
			ImageLoaderUtils.displayImage(context.getString(R.string.http_url_required).toString() + "files/"
					+ mList.get(position).getHeadpic(),holder.expertImg);
			// The listener is set again on every bind, so a recycled button acts on the position
			// it now shows.
			holder.zjGzBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pos = position;
					// The model is captured now, so the handler later removes this object even if
					// the rows have shifted.
					final ZJModel item = mList.get(position);
					new SuperDialog.Builder((FragmentActivity) context)
							.setRadius(10)
							.setMessage("确定不在关注？")
							.setCancelable(false)
							.setNegativeButton("取消", null)
							.setPositiveButton("确定", new SuperDialog.OnClickPositiveListener() {
								@Override
								public void onClick(View v) {
									new Thread(){
										@Override
										public void run() {
											// A missing token is sent as an empty header value.
											String tokenStr = context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE)
													.getString("token", "");

											SharedPreferences sPreferencess = context.getSharedPreferences("focuslist", Context.MODE_PRIVATE);
										 	// Reads the stored follow list on the worker thread for
										 	// logging; the handler removes this expert's id from
										 	// it on success.
										 	String savedList = sPreferencess.getString("list", "");
											Log.e("hjy", savedList);

											// The body carries this expert's id as host, with
											// liketype and hosttype both "1", serialized by Gson
											// as a flat JSON object.
											Map<String,String> map= new HashMap<String,String>();
											map.put("host",item.getId());
											map.put("liketype","1");
											map.put("hosttype","1");
											String json = new Gson().toJson(map);
											RequestBody formBody = RequestBody.create(
													MediaType.parse("application/json"), json);
											Request request =new Request.Builder()
													.addHeader("token",tokenStr)
													.url(context.getString(R.string.http_url_required).toString() + "focus/save")
													.post(formBody)//请求的方法
													.build();
											//new call
											Call call = mOkHttpClient.newCall(request);
											//请求加入调度，等待服务器响应
											call.enqueue(new Callback() {
												@Override
												public void onFailure(Call call, IOException e) {
													LogUtil.log("请求失败");
													mHandler.sendEmptyMessage(2);
												}
												@Override
												public void onResponse(Call call, Response response) throws IOException {
													// The whole body is read and decoded as UTF-8 before
													// parsing.
													byte[] b = response.body().bytes();
													String info = new String(b,"UTF-8");
													LogUtil.log(info);
													try {
														JSONObject jsonObject = new JSONObject(info);
														if (jsonObject.getString("code").equals("200")) {
														   // the handler trims the stored list and removes this row
															mHandler.obtainMessage(1, item).sendToTarget();
														} else {
															mHandler.sendEmptyMessage(2);
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											});

										}
									}.start();
								}
							})
							.build();
				}
			});

		}

		return convertView;
	}

	public static final class ViewHolder {
		public RoundedImageView expertImg ;
		public TextView zjNameTV ;
		public TextView zjLevelTV ;
		public TextView zjscTV ;
		public TextView zjGzBtn ;
	}
	private OkHttpClient mOkHttpClient;
	public FollowExpertAdapter(Activity context) {
		super();
		this.context = context;
		this.mItem = new HomeBean().getHomeInfoItem();
		this.mInflater = LayoutInflater.from(context);

		File sdcache = this.context.getExternalCacheDir();
		// Falls back to the internal cache directory when external storage is not available.
		if (sdcache == null) sdcache = this.context.getCacheDir();
		// 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
		int cacheSize = 10 * 1024 * 1024;
		// 15 s to connect and 20 s each for writing and reading.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

		mOkHttpClient = builder.build();
	}
	public void setData(List<ZJModel> list){
		// The list is kept by reference, so later removals and addList change the caller's list
		// too.
		this.mList = list;
		notifyDataSetChanged();
	}
	public List<ZJModel> getData(){
		return mList;
	}
	public void addList(List<ZJModel> list){
		// A null or empty page leaves the current rows as they are.
		if(list == null || list.size() == 0){
			return;
		}else{
			// Needs setData to have supplied a list first; addAll on a null mList throws.
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}
	public void clear(){
		// Empties the list in place without notifying, so the list view updates only on the next
		// data change.
		if(mList != null){
			mList.clear();
		}
	}


}
