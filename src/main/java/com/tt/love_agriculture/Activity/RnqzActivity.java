/*
 * Shows two group lists: the user's own IM groups of the type held in `type`, read from the local
 * GroupInfo cache and kept in step through GroupEvent notifications, and a list of hot groups
 * fetched from the server's txgroup/search endpoint. onCreate asks the presenter for the user's
 * profile, builds the views, creates the OkHttp client and starts the category request, then wires
 * listeners. initData must run before getTypeList can use mOkHttpClient, and initView must fill
 * `list` before initEvent builds the adapter around it. onResume rereads the cache and repeats the
 * hot-group search. Buttons lead to group creation, group search, or a type screen fed by the
 * fetched category names.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.okhttp.Request;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.viewfeatures.FriendInfoView;
import com.tt.love_agriculture.Adapter.RnqzSummaryAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.adpaters.ProfileSummaryAdapter;
import com.tt.love_agriculture.TencentIM.model.GroupInfo;
import com.tt.love_agriculture.TencentIM.model.GroupProfile;
import com.tt.love_agriculture.TencentIM.model.ProfileSummary;
import com.tt.love_agriculture.TencentIM.ui.CreateGroupActivity;
import com.tt.love_agriculture.TencentIM.ui.GroupProfileActivity;
import com.tt.love_agriculture.TencentIM.ui.SearchGroupActivity;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.SetListViewHigh;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.QzEntity;
import com.tt.love_agriculture.bean.QzListEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnqzActivity extends AppCompatActivity implements FriendInfoView,View.OnClickListener,Observer {
	/**
	 * Holds the identifier of the first profile delivered to showUserInfo after getMyProfile; it
	 * is static, so other classes can read it without a reference to this activity.
	 */
	public static String str = "";
	/**
	 * Filters the cached group list and decides whether an added or updated group is shown;
	 * initView sets it to "Public".
	 */
	private String type ;

	private ImageView backBtn;
	private ImageView addGroupIv;
	private ListView listView;

	private ListView hotLv;
	/**
	 * Shared with `adapter`: delGroup and addGroup change it in place and then notify, while
	 * onResume replaces it with a fresh cache list and passes that list to refreshData.
	 */
	private List<ProfileSummary> list;
	private ProfileSummaryAdapter adapter;

	private OkHttpClient mOkHttpClient;

	private FriendshipManagerPresenter presenter;
	protected ProgressDialog mProgressDialog;

	// 请求标识
	public static final MediaType JSON = MediaType
			.parse("application/x-www-form-urlencoded;charset=UTF-8");
	/**
	 * Replaced as a whole by the list in each successful search reply, so the hot-group adapter
	 * always gets the newest page.
	 */
	private List<QzEntity> rnList = new ArrayList<>();
	private RnqzSummaryAdapter rnqzAdapter;
	private Button searchBtn;
	private RelativeLayout allTypeBtn;

	/**
	 * Category names; stays null until getTypeList gets a reply whose code is "200", so a tap on
	 * the type button before that passes a null list to QzTypeActivity.
	 */
	private ArrayList<String> typeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qunzu_home);

		presenter = new FriendshipManagerPresenter(this);
		// The result arrives later through showUserInfo.
		presenter.getMyProfile();

		initView();
		initData();
		initEvent();
	}

	public void initView() {
		type = "Public";

		backBtn = findViewById(R.id.backBtn);
		addGroupIv = findViewById(R.id.add_group_iv);

		listView = findViewById(R.id.mlist_lv);
		hotLv = findViewById(R.id.hot_group_lv);

		list = GroupInfo.getInstance().getGroupListByType(type);

		searchBtn = findViewById(R.id.button2);
		allTypeBtn = findViewById(R.id.qz_type_rl);
		rnList = new ArrayList<>();
		// Searches with an empty keyword, so the URL carries "keyword=" with no value.
		requestSearchGroup("");
	}

	private void initData(){
		initOkHttpClient();
		getTypeList();
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		addGroupIv.setOnClickListener(this);

		adapter = new ProfileSummaryAdapter(RnqzActivity.this, R.layout.item_profile_summary, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's ProfileSummary handles its own click, so the list does not need to
				// know the row kind.
				list.get(position).onClick(RnqzActivity.this);
			}
		});
		SetListViewHigh.setListViewHeightBasedOnChildren(listView);

		hotLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows in this list come from RnqzSummaryAdapter over QzEntity items, so the item is
				// cast back; the group opens with isIn set to true and the group id as "identify".
				QzEntity qzEntity = (QzEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent(RnqzActivity.this,GroupProfileActivity.class);
				intent.putExtra("isIn", true);
				intent.putExtra("identify", qzEntity.groupid);
				startActivity(intent);
			}
		});

		// Registers for group add, delete and update events; onDestroy removes the registration so
		// the finished activity stops receiving updates.
		GroupEvent.getInstance().addObserver(this);
		searchBtn.setOnClickListener(this);
		allTypeBtn.setOnClickListener(this);
	}

	private void requestSearchGroup(String key) {
		showProgressDialog();

		// With key "" this gives "keyword=&page=1&limit=10", so only the first ten results are
		// requested.
		String param = "keyword=" + android.net.Uri.encode(key) + "&page=1&limit=10";
		OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "txgroup/search?"+param,
				this, new OkHttpClientManager.ResultCallback<QzListEntity>() {
					@Override
					public void onError(Request request, Exception e) {
						dismissPgDialog();
						ToastUtil.showToast(RnqzActivity.this, "获取群组列表失败");
					}

					@Override
					public void onResponse(QzListEntity response) {
						dismissPgDialog();
						// If the code is 200 but the list is null or empty, a toast is shown and
						// the previous adapter stays in place; any other code shows a toast with
						// the code appended.
						switch (response.code) {
							case 200:
								System.out.println("#######################");
								rnList = response.page.list;
								if (rnList == null || rnList.size() == 0) {
									ToastUtil.showToast(RnqzActivity.this, "热闹群组为空");
								} else {
									rnqzAdapter = new RnqzSummaryAdapter(RnqzActivity.this, rnList);
									hotLv.setAdapter(rnqzAdapter);
									SetListViewHigh.setListViewHeightBasedOnChildren(hotLv);
								}
								break;
							default:
								ToastUtil.showToast(RnqzActivity.this, "获取群组列表失败->" + response.code);
								break;
						}
					}

				});

	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.add_group_iv:
				intent.setClass(this,CreateGroupActivity.class);
				startActivity(intent);
				break;
			case R.id.button2:
				intent.setClass(this, SearchGroupActivity.class);
				startActivity(intent);
				break;
			case R.id.qz_type_rl:
				// QzTypeActivity gets the category names and pageType "search".
				intent.putStringArrayListExtra("typeList",typeList);
				intent.putExtra("pageType", "search");
				intent.setClass(this, QzTypeActivity.class);
				startActivity(intent);
				break;
		}
	}

	private void initOkHttpClient() {
		File sdcache = getExternalCacheDir();
		if (sdcache == null) sdcache = getCacheDir();
		// 10 × 1024 × 1024 = 10,485,760 bytes of HTTP cache in the app's external cache directory,
		// or in the internal one when external storage is unavailable.
		int cacheSize = 10 * 1024 * 1024;
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

		mOkHttpClient = builder.build();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Anything other than a GroupEvent NotifyCmd is ignored; DEL carries the group id as a
		// String, while ADD and UPDATE carry a TIMGroupCacheInfo.
		if (observable instanceof GroupEvent && data instanceof GroupEvent.NotifyCmd) {
			GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
			switch (cmd.type) {
				case DEL:
					delGroup((String) cmd.data);
					break;
				case ADD:
					addGroup((TIMGroupCacheInfo) cmd.data);
					break;
				case UPDATE:
					updateGroup((TIMGroupCacheInfo) cmd.data);
					break;
			}
		}
	}

	private void delGroup(String groupId) {
		// Removes only the first row whose identifier matches and then stops; if no row matches,
		// the list and adapter are left unchanged.
		for (Iterator<ProfileSummary> it = list.iterator();it.hasNext();){
			ProfileSummary item = it.next();
			if (item.getIdentify().equals(groupId)){
				it.remove();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void addGroup(TIMGroupCacheInfo info) {
		if (info == null) return;
		// Groups of any other type are ignored, so adding a group whose type differs from `type`
		// changes nothing on screen.
		if (info.getGroupInfo().getGroupType().equals(type)) {
			GroupProfile profile = new GroupProfile(info);
			list.add(profile);
			adapter.notifyDataSetChanged();
		}
	}

	private void updateGroup(TIMGroupCacheInfo info){
		// An update is a delete followed by a re-add: the group moves to the end of the list, and
		// if its type no longer equals `type`, the delete removes it and addGroup skips it, so it
		// disappears.
		delGroup(info.getGroupInfo().getGroupId());
		addGroup(info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GroupEvent.getInstance().deleteObserver(this);
	}

	@Override
	public void showUserInfo(List<TIMUserProfile> users) {
		// Only the first returned profile is used.
		str = users.get(0).getIdentifier();
		System.out.println("######################"+users.get(0).getIdentifier());
	}

	private void getTypeList() {
		final okhttp3.Request request = new okhttp3.Request.Builder()
				.url(getString(R.string.http_url_required).toString()+"category/24")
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

					// Any code other than "200" leaves typeList as it was, whether null or an
					// earlier list; JSON errors are only printed.
					if (codeStr.equals("200")) {
						JSONArray dataArray = dataJson.getJSONArray("data");

						typeList = new ArrayList<>();
						for (int i = 0; i < dataArray.length(); i++) {
							typeList.add(((JSONObject)dataArray.get(i)).getString("name"));
						}
					}
					Log.v("chuxl", "typeList:" + (typeList == null ? 0 : typeList.size()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the cache so that groups joined or left on other screens show up when the user
		// comes back.
		list = GroupInfo.getInstance().getGroupListByType(type);
		adapter.refreshData(list);
		// Empties the old hot list before the new search replaces it.
		rnList.clear();
		requestSearchGroup("");
	}

	protected void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built once and reused for every later request.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog.Builder(RnqzActivity.this)
							.setCancelable(false)
							.create();
				}

				mProgressDialog.setTitleText("正在加载...");
				// The dialog is not shown once the activity is finishing, so nothing is shown on a
				// window that is closing.
				if (!isFinishing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	protected void dismissPgDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
