/*
 * Searches experts by real name, lists them, and lets the user open an expert's page, follow or
 * unfollow an expert, or start a chat. postRequestInfor posts the search text and the stored token
 * to expert/list, turns the reply's page list into ZJModel items with Gson inside mList, and
 * rebuilds the adapter on the UI thread; it runs on every onResume and on every tap of the search
 * button. Row buttons call back into itemClick, which first requires a stored user id. Follow
 * state is kept in the "focuslist" preferences as a comma-joined id string, and postGzRequest
 * sends the toggle and rewrites that string only after a "200" reply.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tt.love_agriculture.Adapter.TjzjAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHomeActivity extends AppCompatActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, TjzjAdapter.InnerItemOnclickListener {

	private Button searchBtn;
	private EditText searchET;
	private ImageButton backBtn;
	private ListView zjLV;
	/**
	 * Backs both the adapter and the click handlers; it is emptied and filled again from the reply,
	 * on the UI thread, when a search succeeds.
	 */
	private List<ZJModel> mList;
	private OkHttpClient mOkHttpClient;
	// 请求标识
	public static final MediaType JSON = MediaType
			.parse("application/json");
	private TjzjAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_home);
		// The client is built here so that it exists before onResume runs the first search.
		initOkHttpClient();
		initView();
	}

	public void initView() {
		mList = new ArrayList<>();

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		searchET = (EditText) findViewById(R.id.searchET);

		zjLV = (ListView) findViewById(R.id.zjLV);
		zjLV.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.searchBtn:

			postRequestInfor();
			Log.e("hjy", "zou");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent(SearchHomeActivity.this,
				FindZJPersonalActivity.class);
		// The detail screen gets both the expert id and the whole model of the tapped row.
		intent.putExtra("id", mList.get(position).getId());
		intent.putExtra("zjModel", mList.get(position));
		startActivity(intent);
	}

	@Override
	public void itemClick(View v) {
		SharedPreferences userInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
		String userId = userInfo.getString("id", "");
		// The stored id defaults to "", which counts as not logged in and sends the user to the
		// login screen.
		if ("".equals(userId)) {
			Intent intent = new Intent(SearchHomeActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			// The clicked view's tag is read as an Integer row position into mList.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
				case R.id.gzTV:
					ZJModel temp = mList.get(position);
					postGzRequest(temp);
					break;
				case R.id.twTV:
					if (mList != null) {
						// The chat opens with the row's createuser as the one-to-one peer.
						ChatActivity.navToChat(SearchHomeActivity.this, mList.get(position).createuser, TIMConversationType.C2C);
					}
					break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search runs again on every return with whatever text is in the field; on first
		// launch that means an empty name.
		postRequestInfor();
	}

	private void initOkHttpClient() {
		File sdcache = getExternalCacheDir();
		if (sdcache == null) sdcache = getCacheDir();
		int cacheSize = 10 * 1024 * 1024;
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

		mOkHttpClient = builder.build();
	}

	/**
	 * 准备post请求数据
	 */
	private void postRequestInfor() {
		SharedPreferences userInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
		String tokenStr = userInfo.getString("token", "");

		// The name is trimmed, the order is fixed at "1", and the token header is empty if no
		// token is stored.
		RequestBody formBody = new FormBody.Builder()
				.add("realname",
						searchET.getText().toString().trim())
				.add("order","1")
				.build();

		final Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "expert/list") .addHeader("token", tokenStr)
				.post(formBody)
				.build();

		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// 请求失败
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
					}
				});
				LogUtil.log("请求失败");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// 请求成功
				byte b[] = response.body().bytes();
				String info = new String(b, "UTF-8");
				LogUtil.log(info);
				try {
					JSONObject dataJson = new JSONObject(info);
					String codeStr = dataJson.getString("code");
					String msgStr = dataJson.getString("msg");
					// A code other than "200" leaves mList as it was and does not replace the adapter
					// that is already set.
					if (codeStr.equals("200")) {
						JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");
						final List<ZJModel> results = new ArrayList<>();
						for (int i = 0; i < dataArray.length(); i++) {
							Gson gson = new Gson();
							Log.e("hjy", "jin");
							ZJModel temModel = gson.fromJson(
									dataArray.get(i).toString(),
									ZJModel.class);
							results.add(temModel);
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A new adapter is built each time, so the inner click listener
								// has to be attached again.
								mList.clear();
								mList.addAll(results);
								mAdapter = new TjzjAdapter(getBaseContext(), mList);

								zjLV.setAdapter(mAdapter);
								mAdapter.setOnInnerItemOnClickListener(
										SearchHomeActivity.this);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void postGzRequest(final ZJModel zjMdel) {
		SharedPreferences userInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
		String tokenStr = userInfo.getString("token", "");
		String focusStr = getSharedPreferences("focuslist", MODE_PRIVATE).getString("list", "");
		int isfocus = 0;
		// A match means the expert is already followed; isfocus then becomes 1 and is sent as
		// liketype.
		if(("," + focusStr + ",").contains("," + zjMdel.getId() + ",")){
			isfocus = 1;
		}
		// This is a final copy of isfocus so the callback can tell which way the toggle went.
		final int focusedBefore = isfocus;
		// For id "7" that is not followed, the body is "{ 'host':7,'hosttype':1,'liketype': 0}".
		String json = "{ 'host':" + zjMdel.getId() + ",'hosttype':1,'liketype': "
				+ isfocus
				+ "}";

		RequestBody formBody = RequestBody.create(JSON, json);

		final Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "focus/save")
				.addHeader("token", tokenStr).post(formBody).build();

		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// 请求失败
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
					}
				});
				LogUtil.log("请求失败");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// 请求成功
				byte b[] = response.body().bytes();
				final String info = new String(b, "UTF-8");
				LogUtil.log(info);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject dataJson = new JSONObject(info);
							String codeStr = dataJson.getString("code");
							String msgStr = dataJson.getString("msg");
							if (codeStr.equals("200")) {
								// Example: with stored ",5" and id "7" not yet followed, the list
								// becomes ",5,7"; if the expert was already followed,
								// StringUtil.delStr removes the id instead. The list is read again
								// here, so a second follow tap before this response arrives still
								// builds on the latest saved list.
								String tempStr = getSharedPreferences("focuslist", MODE_PRIVATE).getString("list", "");
								if (1 == focusedBefore) {
									tempStr = StringUtil.delStr(tempStr,
											zjMdel.getId());
								} else {
									tempStr = tempStr + "," + zjMdel.getId();
								}
								SharedPreferences.Editor usrInfo = getSharedPreferences(
										"focuslist", 0).edit();
								usrInfo.putString("list", tempStr);
								usrInfo.commit();

								// The rows are rebuilt from mList after the stored follow list
								// changes; the reply's msg is shown whether or not the code is
								// "200".
								mAdapter = new TjzjAdapter(getBaseContext(), mList);

								zjLV.setAdapter(mAdapter);
								mAdapter.setOnInnerItemOnClickListener(SearchHomeActivity.this);
								LogUtil.toastCenter(getApplicationContext(),
										msgStr);
							} else {
								LogUtil.toastCenter(getApplicationContext(),
										msgStr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});

	}
}
