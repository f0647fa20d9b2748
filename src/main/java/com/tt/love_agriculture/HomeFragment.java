/*
 * Builds the home tab: it inflates the layout, wires click handling for search, the area picker,
 * messages, the section links, an eight-cell shortcut grid and several lists, then fills the lists
 * and banner from HTTP requests whose callbacks return to the main thread before touching views. A
 * shared OkHttpClient is built first and used by most requests. Location comes from the
 * application's location service, started in onStart. Its listener records the city in
 * MainConstant.currentCity and the "address" preferences, then calls requestWeather, which caches
 * the result in currentTemp for the pull-to-refresh header. A "RUSHSRUSH" broadcast reloads the
 * article list.
 */
package com.tt.love_agriculture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.github.wanglu1209.bannerlibrary.Banner;
import com.github.wanglu1209.bannerlibrary.BannerPagerAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tt.love_agriculture.Activity.FindZJActivity;
import com.tt.love_agriculture.Activity.FindZJPersonalActivity;
import com.tt.love_agriculture.Activity.JyfxActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.NsptActivity;
import com.tt.love_agriculture.Activity.NyjtActivity;
import com.tt.love_agriculture.Activity.RnqzActivity;
import com.tt.love_agriculture.Activity.SearchHomeActivity;
import com.tt.love_agriculture.Activity.TwzxActivity;
import com.tt.love_agriculture.Activity.TwzxDetailActivity;
import com.tt.love_agriculture.Activity.XcbstActivity;
import com.tt.love_agriculture.Activity.XcbstGoodsDetailActivity;
import com.tt.love_agriculture.Activity.YzscHomeActivity;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.Adapter.HomeZxzxAdapter;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.Adapter.NewInfoAdapter;
import com.tt.love_agriculture.Adapter.RnqzAdapter;
import com.tt.love_agriculture.Adapter.SsgyAdapter;
import com.tt.love_agriculture.Adapter.TjzjAdapter;
import com.tt.love_agriculture.Adapter.TwzxAdAdapter;
import com.tt.love_agriculture.Adapter.ZJTopAdapter;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.Model.TwzxModel;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.TencentIM.ui.ConversationActivity;
import com.tt.love_agriculture.TencentIM.ui.GroupProfileActivity;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.SetListViewHigh;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.Util.WeatherDBHelper;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.QzEntity;
import com.tt.love_agriculture.bean.QzListEntity;
import com.tt.love_agriculture.bean.SsgyDataEntity;
import com.tt.love_agriculture.bean.WeatherInfoBean;
import com.tt.love_agriculture.bean.ZxzxBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.MySwipeRefreshLayout;
import com.tt.love_agriculture.view.SmartScrollView;
import com.tt.love_agriculture.view.WeatherHeaderView;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onItemClick serves the shortcut grid, the supply list, the expert grid and the article
 * list, telling them apart by comparing the parent view. itemClick receives taps on buttons inside
 * adapter rows.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SsgyAdapter.InnerItemOnclickListener, TjzjAdapter.InnerItemOnclickListener {

	private Context mContext;
	private ListView ssgqLV, rnqzLV, newInforLV;
	private Button homeSearchBtn;
	private Button chooseAreaBtn;
	private SsgyAdapter mSsgyAdapter;
	private RnqzAdapter mRnqzAdapter;
	private List<SsgyModel> mSsgyList;
	private List<QzEntity> rnList = new ArrayList<>();
	/**
	 * Bound to the main looper, so OkHttp callbacks running on background threads can post view
	 * updates through it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the article rows from the latest okhttp() response; the same list is handed to
	 * adapters, which onItemClick reads from.
	 */
	private List<ZxzxBean.PageBean.ListBean> lists = new ArrayList<>();
	private HomeZxzxAdapter adapters;
	private BitmapUtils bitmapUtils;
	private SmartScrollView pullSrollView;
	private MySwipeRefreshLayout swipeToLoadLayout;
	private TextView tjMoreTV;
	private TextView gqMoreTV;
	private TextView zxMoreTV;
	private RelativeLayout rnqzTitle;
	private PopupWindow mPopWindow;
	private NewInfoAdapter newInforAdapter;

	/**
	 * Attaches an empty Bundle as arguments; no parameters are carried.
	 */
	public static HomeFragment newInstance() {
		Bundle args = new Bundle();
		HomeFragment fragment = new HomeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		mContext = getActivity();
		weatherDb = new WeatherDBHelper(mContext);
		// Must run before initDate, requestAdInfor and postRequestInfor, which all call
		// mOkHttpClient.newCall; if it ran later they would hit a null client.
		initOkHttpClient();
		// Runs before initDate and postRequestInfor because it creates zjList, newInforList and
		// mSsgyList, which their callbacks append to or clear.
		initVew(view);
		initDate();
		requestAdInfor();// 轮播图
		postRequestInfor();
		getWeatherInfo();// 城市天气
		getPersimmions();// 定位权限
		return view;
	}

	/**
	 * Registered in initVew and unregistered in onDestroy.
	 */
	private RushReceiver receiver;

	@SuppressLint("WrongConstant")
	private void initVew(View view) {
		// Created once per fragment instance, so a rebuilt view reuses the existing BitmapUtils
		// and display config.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(getActivity());
			config = new BitmapDisplayConfig();
		}
		mSsgyList = new ArrayList<>();
		rnList = new ArrayList<>();
		zjList = new ArrayList<>();
		newInforList = new ArrayList<>();
		msgUnread = (ImageView) view.findViewById(R.id.tabUnread);// 未读消息
		pullSrollView = (SmartScrollView) view
				.findViewById(R.id.my_pull_scrollview);
		swipeToLoadLayout = (MySwipeRefreshLayout) view
				.findViewById(R.id.swipeToLoadLayout);
		homeSearchBtn = (Button) view.findViewById(R.id.homeSearchBtn);
		homeSearchBtn.setOnClickListener(this);
		chooseAreaBtn = (Button) view.findViewById(R.id.chooseAreaBtn);
		chooseAreaBtn.setOnClickListener(this);
		ssgqLV = (ListView) view.findViewById(R.id.ssgqLV);
		ssgqLV.setOnItemClickListener(this);
		rnqzLV = (ListView) view.findViewById(R.id.rnqzLV);
		// Opening a group needs a non-empty "token" in the "usrInfo" preferences; without one the
		// user is sent to login and the group screen is not opened. The group screen gets
		// isIn=true and the row's group id.
		rnqzLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tokenStr = getContext()
						.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token",
								"");
				// The default of "" given to getString stands for "not logged in".
				if (null == tokenStr || "".equals(tokenStr)) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
					return;
				}
				QzEntity qzEntity = (QzEntity) parent.getAdapter().getItem(
						position);

				Intent intent = new Intent(getActivity(),
						GroupProfileActivity.class);
				intent.putExtra("isIn", true);
				intent.putExtra("identify", qzEntity.groupid);
				startActivity(intent);
			}
		});
		msgBtn = (ImageView) view.findViewById(R.id.msgBtn);
		msgBtn.setOnClickListener(this);
		dBhelper = new DBhelper(getContext());
		newInforLV = (ListView) view.findViewById(R.id.newInfo_Listview);
		tjMoreTV = (TextView) view.findViewById(R.id.tjMoreTV);
		tjMoreTV.setOnClickListener(this);
		gqMoreTV = (TextView) view.findViewById(R.id.gqMoreTV);
		gqMoreTV.setOnClickListener(this);
		zxMoreTV = (TextView) view.findViewById(R.id.zxMoreTV);
		zxMoreTV.setOnClickListener(this);
		rnqzTitle = (RelativeLayout) view.findViewById(R.id.rnqzTitle);
		rnqzTitle.setOnClickListener(this);
		newInforLV.setOnItemClickListener(this);
		adapters = new HomeZxzxAdapter(getContext());
		// Fetches the article list with its own plain OkHttpClient, so the cache and timeouts from
		// initOkHttpClient do not apply to it.
		okhttp();
		// 动态注册接收广播的接收者
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
		}
		receiver = new RushReceiver();
		IntentFilter filter = new IntentFilter("RUSHSRUSH");
		getContext().registerReceiver(receiver, filter);
		// Provinces load off the main thread, and any exception is swallowed. provinceList stays
		// null until the load finishes, and showFragmentMenu passes whatever value it holds at
		// that moment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					provinceList = dBhelper.getProvince();
				} catch (Exception e) {
				}
			}
		}).start();
		ad = new TwzxAdAdapter(getActivity());
		banner = (Banner) view.findViewById(R.id.banner);
		gridView = (GridView) view.findViewById(R.id.gridView);
		zjGV = (GridView) view.findViewById(R.id.tjzjGV);
		zjGV.setOnItemClickListener(this);
		// A fresh list is made right before getData, which only appends. The grid therefore holds
		// exactly icon.length (eight) cells, matching onItemClick's cases 0 to 7.
		dataList = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(getActivity(), getData(),
				R.layout.gridview_item, new String[] { "image", "text" },
				new int[] { R.id.img, R.id.text });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// zjList is replaced once more here; initDate starts after initVew returns, so its
		// background thread appends into this list.
		zjList = new ArrayList<ZJModel>();
		initPullRefreshView(view);
		// An empty keyword encodes to nothing, giving the query "keyword=&page=1&limit=5": the
		// first five groups.
		requestSearchGroup("");
	}

	private GridView gridView;

	private OkHttpClient mOkHttpClient;

	private WeatherDBHelper weatherDb;

	/**
	 * POSTs typeid=CS to apparticle/list with the token header. A failure is ignored and leaves
	 * the current rows. A response is parsed into ZxzxBean and then bound to newInforLV on the
	 * main thread.
	 */
	private void okhttp() {
		String tokenStr = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE)
				.getString("token", "");
		/*
		 * 创建okhttpclient对象
		 */
		OkHttpClient client = new OkHttpClient.Builder().build();
		/*
		 * 创建表单请求体
		 */
		FormBody formBody = new FormBody.Builder().add("typeid", "CS").build();
		/*
		 * 创建request
		 */
		Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "apparticle/list").addHeader("token", tokenStr)
				.post(formBody).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Runs on OkHttp's worker thread; string() reads and closes the body, so it can be
				// read only once.
				String data = response.body().string();
				Gson gson = new Gson();
				final ZxzxBean bean = gson.fromJson(data, ZxzxBean.class);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The list reference is swapped on the main thread, the same thread
						// onItemClick runs on when it reads it back through adapters.
						lists = bean.getPage().getList();
						adapters.setListBeans(lists);
						newInforLV.setAdapter(adapters);
						SetListViewHigh
								.setListViewHeightBasedOnChildren(newInforLV);
					}
				});
			}
		});
	}

	private List<Map<String, Object>> dataList;
	private SimpleAdapter adapter;
	/**
	 * Parallel to iconName: index i gives the image and label of grid cell i. Adding a cell means
	 * extending both arrays equally and adding a matching case in onItemClick.
	 */
	private int icon[] = { R.mipmap.zzj, R.mipmap.twzx, R.mipmap.nyjt,
			R.mipmap.qz, R.mipmap.yzsc, R.mipmap.nspt, R.mipmap.xcbst,
			R.mipmap.gzjl,
	};

	private String iconName[] = {
			"\u627e\u4e13\u5bb6",
			"\u56fe\u6587\u8d44\u8baf",
			"\u519c\u4e1a\u8bb2\u5802",
			"\u7fa4\u7ec4",
			"\u4f18\u8d28\u5546\u57ce",
			"\u519c\u5546\u5e73\u53f0",
			"\u4e61\u6751\u767e\u4e8b\u901a",
			"\u7ecf\u9a8c\u5206\u4eab",
	};

	/**
	 * Builds one map per icon, with keys "image" and "text" matching the SimpleAdapter's
	 * from-array. Entries are appended to dataList without clearing it first.
	 */
	private List<Map<String, Object>> getData() {
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("image", icon[i]);
			map.put("text", iconName[i]);
			dataList.add(map);
		}
		return dataList;
	}

	@Override
	public void onResume() {
		super.onResume();

		// 查看未读消息
		LogUtilLwq.v("chuxl", "getTotalUnreadNum():" + getTotalUnreadNum());
		// Passes true when the total unread count is 0.
		setMsgUnread(msgUnread, getTotalUnreadNum() == 0);
	}

	/**
	 * Runs two blocking requests on a new thread: recommended experts, and the newest two articles
	 * of type CS. Both are parsed, but only the expert grid is bound to an adapter; the articles
	 * are only collected in newInforList. An IOException or malformed JSON is printed, and nothing
	 * is shown.
	 */
	private void initDate() {
		new Thread() {
			@Override
			public void run() {
				try {
					String recommendResult = postRequestZj("recommend");
					String newInforResult = postRequestNewInfor("CS"); // 获取资询
					try {
						JSONObject recommendJson = new JSONObject(
								recommendResult);
						JSONObject newInforJson = new JSONObject(newInforResult);
						// getString also turns a numeric code into text, so both "200" and 200 in
						// the JSON pass this check. The article response's own code is never
						// checked.
						if ("200".equals(recommendJson.getString("code"))) {
							// 推荐专家信息
							JSONArray recommendArray = recommendJson
									.getJSONArray("data");
							// 最新消息
							JSONArray newInforArray = newInforJson.getJSONObject(
									"page").getJSONArray("list");
							for (int i = 0; i < recommendArray.length(); i++) {
								Gson gson = new Gson();
								ZJModel temModel = gson.fromJson(
										recommendArray.get(i).toString(),
										ZJModel.class);
								zjList.add(temModel);
							}
							for (int i = 0; i < newInforArray.length(); i++) {
								Gson gson = new Gson();
								AppartcleModel temModel = gson.fromJson(
										newInforArray.get(i).toString(),
										AppartcleModel.class);
								newInforList.add(temModel);
							}
							// After the fragment detaches, getActivity returns null and the grid
							// update is skipped.
							final Activity activity = getActivity();
							if (activity == null) {
								return;
							}
							// zjList is fully filled on the background thread before this runnable
							// is posted, so the adapter sees all rows at once.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									zjAdapter = new ZJTopAdapter(activity,
											zjList);
									zjGV.setAdapter(zjAdapter);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * GETs txgroup/search for page 1 with at most 5 groups. A code of 200 with a non-empty list
	 * replaces the adapter. An empty or null list keeps the previous adapter. Any other code shows
	 * a toast with the code.
	 */
	private void requestSearchGroup(String key) {
		String params = "keyword=" + android.net.Uri.encode(key) + "&page=1&limit=5";
		OkHttpClientManager.getAsyn(getString(R.string.http_url_required)
				+ "txgroup/search?" + params, getActivity(),
				new OkHttpClientManager.ResultCallback<QzListEntity>() {
					@Override
					public void onError(com.squareup.okhttp.Request request, Exception e) {
						ToastUtil.showToast(getActivity(), "获取群组列表失败");
					}

					@Override
					public void onResponse(QzListEntity response) {
						switch (response.code) {
						case 200:
							System.out.println("#######################");
							// rnList takes the response list even when it is null; the check below
							// only controls whether the adapter is rebuilt.
							rnList = response.page.list;
							if (null != rnList && rnList.size() != 0) {
								mRnqzAdapter = new RnqzAdapter(getContext(),
										rnList);
								rnqzLV.setAdapter(mRnqzAdapter);
								SetListViewHigh
										.setListViewHeightBasedOnChildren(rnqzLV);
							}
							break;
						default:
							ToastUtil.showToast(getActivity(), "获取群组列表失败->"
									+ response.code);
							break;
						}
					}

				});
	}

	/**
	 * Dispatches on view id. The zxMoreTV branch casts the host to MainActivity and switches to
	 * tab index 3, so this fragment must be hosted by MainActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeSearchBtn:
			Intent intent = new Intent(getActivity(), SearchHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.chooseAreaBtn:
			showFragmentMenu();
			break;
		case R.id.msgBtn:
			Intent intent1 = new Intent(getActivity(), ConversationActivity.class);
			getActivity().startActivity(intent1);
			break;
		case R.id.tjMoreTV:
			Intent intent2 = new Intent(getActivity(), FindZJActivity.class);
			startActivity(intent2);
			break;
		case R.id.gqMoreTV:
			Intent intent3 = new Intent(getActivity(), XcbstActivity.class);
			startActivity(intent3);
			break;
		case R.id.zxMoreTV:
			((MainActivity) getActivity()).changeToFragment(3);
			break;
		case R.id.rnqzTitle:
			Intent intent5 = new Intent(getActivity(), RnqzActivity.class);
			startActivity(intent5);
			break;
		}
	}

	/**
	 * The position comes from the tapped view's tag, which the adapter must have set as an
	 * Integer. Only callBtn is handled; it dials the phone number of that row in mSsgyList.
	 */
	@Override
	public void itemClick(View v) {
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.callBtn:
			LittleUtil
					.callPhone(getContext(), mSsgyList.get(position).getPhonenumber());
			break;
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// View does not override equals, so each check here is an identity comparison against the
		// field.
		if (parent.equals(gridView)) {
			switch (position) {
			case 0:
				Intent intent1 = new Intent(getActivity(), FindZJActivity.class);
				startActivity(intent1);
				break;
			case 1:
				Intent intent2 = new Intent(getActivity(),TwzxActivity.class);
				startActivity(intent2);
				break;
			case 2:
				Intent intent3 = new Intent(getActivity(), NyjtActivity.class);
				startActivity(intent3);
				break;
			// The groups shortcut has the same login requirement as the group list: an empty token
			// sends the user to login instead.
			case 3:
				String tokenStr = getContext()
						.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token",
								"");
				if (null == tokenStr || "".equals(tokenStr)) {
					Intent intentt = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intentt);
					return;
				}
				Intent intent4 = new Intent(getActivity(), RnqzActivity.class);
				startActivity(intent4);
				break;
			case 4:
				Intent intent6 = new Intent(getActivity(), YzscHomeActivity.class);
				startActivity(intent6);
				break;
			case 5:
				 Intent intent7 = new Intent(getActivity(), NsptActivity.class);
				 startActivity(intent7);
				break;
			case 6:
				Intent intent8 = new Intent(getActivity(),XcbstActivity.class);
				startActivity(intent8);
				break;
			case 7:
				Intent intent9 = new Intent(getActivity(), JyfxActivity.class);
				startActivity(intent9);
				break;
			default:
				break;
			}

		} else if (parent.equals(ssgqLV)) {
			// The token goes into the detail page URL as a query parameter. For id 42 and token
			// abc the URL ends in "goodsDetail3.html?id=42&token=abc". The model is then put into
			// the Intent, so SsgyModel must be Serializable or Parcelable for this putExtra
			// overload to compile.
			String tokenStr = getContext()
					.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token",
							"");
			SsgyModel bean = mSsgyList.get(position);
			Intent intent = new Intent();
			intent.putExtra("num", 0);
			bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail3.html?id="+bean.id+"&token="+tokenStr;
			intent.putExtra("XcbstGoodsDetail", bean);
			Gson gson = new Gson();
			intent.setClass(getActivity(), XcbstGoodsDetailActivity.class);
			startActivity(intent);
		} else if (parent.equals(zjGV)) {
			Intent intent = new Intent(getActivity(),
					FindZJPersonalActivity.class);
			// zjGV's adapter was built from zjList, so a grid position indexes the same expert
			// here.
			intent.putExtra("id", zjList.get(position).getId());
			intent.putExtra("zjModel", zjList.get(position));
			startActivity(intent);
		}else if(parent.equals(newInforLV)){
			// Every extra is copied from the tapped row of the adapter's list, so the comment
			// screen opens without fetching the article again.
			Intent intent = new Intent(getContext(), ZxCommentActivity.class);
			intent.putExtra("name", adapters.getListBeans().get(position).getUe().getUsername());
			intent.putExtra("time", adapters.getListBeans().get(position).getCreatetime());
			intent.putExtra("likecnt", adapters.getListBeans().get(position).getLikecnt() + "");
			intent.putExtra("likeflag", adapters.getListBeans().get(position).getLikeflag());
			intent.putExtra("favcnt", adapters.getListBeans().get(position).getFavcnt()+"");
			intent.putExtra("favflag", adapters.getListBeans().get(position).getFavflag());
			intent.putExtra("content", adapters.getListBeans().get(position).getContent());
			intent.putExtra("headpic", adapters.getListBeans().get(position).getUe().getHeadpic());
			intent.putExtra("photo", adapters.getListBeans().get(position).getAttachment());
			intent.putExtra("host", adapters.getListBeans().get(position).getId());
			intent.putExtra("commentcnt", adapters.getListBeans().get(position).getCommentcnt());
			startActivity(intent);
		}
	}

	// 城市选择菜单
	private CascadingMenuFragment cascadingMenuFragment = null;
	ArrayList<Area> provinceList;
	private DBhelper dBhelper;
	private ZJTopAdapter zjAdapter;

	/**
	 * 选中地区后对话框消失并显示选中项
	 * 
	 */
	class NMCascadingMenuViewOnSelectListener implements
			CascadingMenuViewOnSelectListener {

		@Override
		public void getValue(Area area) {
			chooseAreaBtn.setText(area.getName());

			SharedPreferences sp = getContext().getSharedPreferences("address",
					0);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("city", chooseAreaBtn.getText().toString());
			edit.commit();
			showFragmentMenu();
			getWeatherInfo();
		}

	}

	/**
	 * Toggles the area menu. When none is shown, it creates one, gives it provinceList and the
	 * select listener, and puts it into R.id.liner. Otherwise it removes the menu and clears the
	 * field, so the next call builds a fresh one.
	 */
	public void showFragmentMenu() {
		FragmentManager fragmentManger = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManger
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in,
				R.anim.short_menu_pop_out);
		if (cascadingMenuFragment == null) {
			cascadingMenuFragment = CascadingMenuFragment.getInstance();
			cascadingMenuFragment.setMenuItems(provinceList);
			cascadingMenuFragment
					.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
			fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
		} else {
			fragmentTransaction.remove(cascadingMenuFragment);
			cascadingMenuFragment = null;
		}
		fragmentTransaction.commit();
	}

	/**
	 * Any "RUSHSRUSH" broadcast reloads the article list through okhttp(); the intent's contents
	 * are not read.
	 */
	class RushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			okhttp();
		}
	}

	private GridView zjGV;
	private List<ZJModel> zjList;

	/**
	 * Holds the form-urlencoded UTF-8 type. Every body built with it below is a hand-written
	 * "key=value&..." string.
	 */
	public static final MediaType JSON = MediaType
			.parse("application/x-www-form-urlencoded;charset=UTF-8");

	// 当地气象信息
	private WeatherInfoBean.WeatherInfo currentTemp = null;

	private ImageView msgBtn;
	private List<AppartcleModel> newInforList;

	private ImageView msgUnread;
	private BitmapDisplayConfig config;

	/**
	 * The cache is 10 * 1024 * 1024 = 10485760 bytes. It goes in the external cache directory,
	 * falling back to the internal one when the external one returns null. Connect timeout is 15
	 * s; read and write timeouts are 20 s.
	 */
	private void initOkHttpClient() {
		File sdcache = getActivity().getExternalCacheDir();
		if (sdcache == null) sdcache = getActivity().getCacheDir();
		int cacheSize = 10 * 1024 * 1024;
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
		mOkHttpClient = builder.build();
	}

	/**
	 * POSTs order=1&page=1&limit=3 to bast/list without a token header. On success, the three rows
	 * feed ssgqLV; on a network failure, a centered toast asks the user to check the connection.
	 */
	private void postRequestInfor() {
		String json = "order=1&page=1&limit=3";
		RequestBody formBody = RequestBody.create(JSON, json);
		Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "bast/list").post(formBody).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.toastCenter(activity, "请检查网络连接...");
					}
				});
				LogUtil.log("请求失败");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The bytes are decoded as UTF-8 directly, whatever charset the response declares.
				byte[] b = response.body().bytes();
				final String info = new String(b, "UTF-8");
				LogUtil.log(info);
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Gson gson = new Gson();
						// Gson parsing happens inside the UI runnable, that is, on the main
						// thread.
						final SsgyDataEntity dataEntity = gson.fromJson(info, SsgyDataEntity.class);
						switch (dataEntity.code) {
							case 200:
								// mSsgyList is pointed at the new list, and the adapter built next
								// uses that same list. itemClick and onItemClick index into
								// mSsgyList, so their positions match the rows shown.
								mSsgyList.clear();
								mSsgyList =dataEntity.getData().getList();
								// This already runs on the UI thread, and Activity.runOnUiThread
								// runs the runnable at once when called from that thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mSsgyAdapter = new SsgyAdapter(activity, mSsgyList);
										ssgqLV.setAdapter(mSsgyAdapter);
										// Registers this fragment for taps on buttons inside rows;
										// without it, itemClick never sees callBtn.
										mSsgyAdapter.setOnInnerItemOnClickListener(HomeFragment.this);
										SetListViewHigh.setListViewHeightBasedOnChildren(ssgqLV);
									}
								});
								break;
							default:
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast(activity,dataEntity.msg);
									}
								});
								break;
						}
					}
				});
			}
		});
	}

	/**
	 * Formats the current time with the pattern yyyy年MM月dd日 in the default locale; it is used for
	 * the time label in the refresh header.
	 */
	private String formatTime() {
		long time = System.currentTimeMillis();
		Date curDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.getDefault());
		// 需要转换的格式类型
		String d = format.format(new Date(time));
		return d;
	}

	// 获取推荐专家
	private String postRequestZj(String typeStr) throws IOException {
		String tokenStr = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE)
				.getString("token", "");
		String json = "service=" + typeStr;
		RequestBody formBody = RequestBody.create(JSON, json);
		Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "expert/listtop").addHeader("token", tokenStr)
				.post(formBody).build();
		Response response = mOkHttpClient.newCall(request)
				.execute();
		String result = response.body().string();
		LogUtil.log(result);
		return result;
	}

	// 最新消息
	private String postRequestNewInfor(String typeStr) throws IOException {
		String tokenStr = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE)
				.getString("token", "");
		String json = "page=1&limit=2&typeid=" + typeStr;
		RequestBody formBody = RequestBody.create(JSON, json);
		Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString()
						+ "apparticle/list").addHeader("token", tokenStr)
				.post(formBody).build();
		Response response = mOkHttpClient.newCall(request)
				.execute();
		String result = response.body().string();
		LogUtil.log(result);
		return result;
	}

	// 当地气象信息
	private void getWeatherInfo() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUESTCODE);
			} else {
				// 6.0以上权限申请后执行的任务
				requestWeather();
			}
		} else {
			// 6.0以下执行的任务
			requestWeather();
		}
	}

	private final int REQUESTCODE = 101;

	/**
	 * Only REQUESTCODE is acted on here. Its outcome depends on the first permission/result pair
	 * alone.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 选完权限后执行的任务
		if (requestCode == REQUESTCODE) {
			if (permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 同意
				requestWeather();
			} else {
				// 不同意
				OkHttpClientManager.getAsyn(
						getString(R.string.weather_url)+"101070101.json",
						getActivity(),
						new OkHttpClientManager.ResultCallback<WeatherInfoBean>() {
							@Override
							public void onError(com.squareup.okhttp.Request request, Exception e) {
							}

							@Override
							public void onResponse(WeatherInfoBean response) {
								currentTemp = response.getData();
							}

						});
			}
		}
	}

	private Banner banner;
	private TwzxAdAdapter ad;
	private String permissionInfo;
	private final int SDK_PERMISSION_REQUEST = 127;
	private LocationService locationService;
	/**
	 * Looks up a weather code using the first two characters of MainConstant.currentCity, so the
	 * city needs at least two characters. For "沈阳市" the key is "沈阳". When no city is set or no
	 * code is found, the button shows a fixed district and a fixed code is used. An error leaves
	 * the previous currentTemp in place.
	 */
	private void requestWeather() {
		weatherDb = new WeatherDBHelper(mContext);
		String code;
		if (MainConstant.currentCity != null && !TextUtils.isEmpty(weatherDb.QuerySearchCity(MainConstant.currentCity.substring(0,2))) && weatherDb.QuerySearchCity(MainConstant.currentCity.substring(0,2))!=null) {
			code = weatherDb.QuerySearchCity(MainConstant.currentCity.substring(0,2));
			Log.e("hjy", "2");
		}
		else {
			chooseAreaBtn.setText("铁西区");
			code = "101070101";
			Log.e("hjy", "1");
		}

		OkHttpClientManager.getAsyn(getString(R.string.weather_url)
						+ code+".json",
				getActivity(),
				new OkHttpClientManager.ResultCallback<WeatherInfoBean>() {
					@Override
					public void onError(com.squareup.okhttp.Request request, Exception e) {
					}

					@Override
					public void onResponse(WeatherInfoBean response) {
						currentTemp = response.getData();
					}

				});
	}

	private String cityName;
	private String districtName;
	/**
	 * Starts a thread only to post onto chooseAreaBtn's UI queue. There it shows districtName,
	 * stores the city globally, stops location and resets isLocation so the next onStart starts
	 * location again. The catch covers only starting the thread, not the posted work.
	 */
	public void logMsg(final String str) {
		final String s = str;
		try {
			if (chooseAreaBtn != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						chooseAreaBtn.post(new Runnable() {
							@Override
							public void run() {
								chooseAreaBtn.setText(districtName);

								MainConstant.currentCity = s;
								Log.e("hjy", "shenqing" + s);
								locationService.stop();
								isLocation = false;
							}
						});
					}
				}).start();
			}
		} catch (Exception e) {
			chooseAreaBtn.setText("定位失败");
			e.printStackTrace();
		}
	}

	/***
	 * Stop location service
	 */
	@Override
	public void onStop() {
		// Unregistering before stopping means no location callback arrives after the fragment
		// stops. isLocation is set back to false, so the next onStart takes the start branch.
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		isLocation = false;
		super.onStop();
	}

	/***
	 * Register the location listener and start or stop location
	 */
	@Override
	public void onStart() {
		super.onStart();
		// -----------location config ------------
		locationService = ((MyApplication) getActivity().getApplication()).locationService;
		// 获取locationservice实例
		locationService.registerListener(mListener);
		// 注册监听
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		// isLocation is reset by onStop and by logMsg, so this branch normally starts location;
		// the else branch only runs if onStart repeats without either reset.
		if (!isLocation) {
			locationService.start();// 定位SDK
			isLocation = true;
		} else {
			locationService.stop();
			isLocation = false;
		}
	}

	private boolean isLocation = false;
	/*****
	 * 
	 * 定位结果回调，重写onReceiveLocation方法 ， 
	 * 
	 *****/
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results and location type 167 are ignored entirely: no weather request and no
			// preference write.
			if (location != null && location.getLocType() != 167) {
				StringBuffer sb = new StringBuffer(256);
				sb.append(location.getCity());
				// With a city, the city and district come from the fix. Without one, fixed city
				// and district names are used, so later steps always have values.
				if (location.getCity() != null
						&& !TextUtils.isEmpty(location.getCity())) {
					cityName = location.getCity();
					String s =location.getCity();
					Log.e("hjy","onReceiveLocation: "+s);
					MainConstant.currentCity = cityName;
					sb.append("\nDistrict : ");
					Log.e("hjy", "onReceiveLocation: 2");
					sb.append(location.getDistrict());
					districtName = location.getDistrict();

				} else {
					cityName = "沈阳市";
					MainConstant.currentCity = cityName;
					Log.e("hjy", "onReceiveLocation: 1");
					districtName = "和平区";
				}
				// Weather is requested right after MainConstant.currentCity is set, so
				// requestWeather looks up the code for this fix.
				requestWeather();
				Log.e("hjy","定位结果" + cityName + districtName);

				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
					sb.append("\nheight : ");
					sb.append(location.getAltitude());
					sb.append("\ngps status : ");
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

					if (location.hasAltitude()) {
						sb.append("\nheight : ");
						sb.append(location.getAltitude());
					}
					sb.append("\noperationers : ");
					sb.append(location.getOperators());
					sb.append("\ndescribe : ");
					sb.append("网络定位成功");
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
					sb.append("\ndescribe : ");
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append("\ndescribe : ");
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				// Passes the city; logMsg then shows districtName on the button and stops location
				// after this first usable fix.
				logMsg(cityName);

				// The district is saved under "city", the same key the area picker writes, so
				// whichever ran last wins.
				SharedPreferences sp = getContext().getSharedPreferences("address",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("city",districtName);
				edit.commit();
			}
		}

	};

	/**
	 * 动态申请定位、存储和电话状态权限
	 */
	@SuppressLint("WrongConstant")
	@TargetApi(23)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<>();
			/***
			 * 定位权限为必须权限，用户如果禁止，则每次进入都会申请
			 */
			// 定位精确位置
			if (getActivity().checkSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (getActivity().checkSelfPermission(
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			/*
			 * 读写权限和电话状态权限非必要权限(建议授予)只会申请一次，用户同意或者禁止，只会弹一次
			 */
			// 读写权限
			if (addPermission(permissions,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
			}
			// 读取电话状态权限
			if (addPermission(permissions, Manifest.permission.READ_PHONE_STATE)) {
				permissionInfo += "Manifest.permission.READ_PHONE_STATE Deny \n";
			}

			if (permissions.size() > 0) {
				requestPermissions(
						permissions.toArray(new String[permissions.size()]),
						SDK_PERMISSION_REQUEST);
			}
		}
	}

	@SuppressLint("WrongConstant")
	@TargetApi(23)
	private boolean addPermission(ArrayList<String> permissionsList,
			String permission) {
		if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
			if (shouldShowRequestPermissionRationale(permission)) {
				return true;
			} else {
				permissionsList.add(permission);
				return false;
			}

		} else {
			return true;
		}
	}

	/**
	 * Pull-to-refresh is enabled only while the scroll view is at its top and disabled at its
	 * bottom, so scrolling inside the content does not trigger it. Load-more is off, the trigger
	 * offset is 10, and the complete delay is 3000 ms.
	 */
	private void initPullRefreshView(View view) {
		final WeatherHeaderView swipe_refresh_header = (WeatherHeaderView) view
				.findViewById(R.id.swipe_refresh_header);
		pullSrollView
				.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
					@Override
					public void onScrolledToBottom() {
						swipeToLoadLayout.setRefreshEnabled(false);
					}

					@Override
					public void onScrolledToTop() {
						swipeToLoadLayout.setRefreshEnabled(true);
					}
				});
		swipeToLoadLayout.setRefreshTriggerOffset(10);
		swipeToLoadLayout.setRefreshHeaderView(swipe_refresh_header);
		swipeToLoadLayout.setRefreshCompleteDelayDuration(3000);
		swipeToLoadLayout.setLoadMoreEnabled(false);
		swipeToLoadLayout
				.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refreshing is ended at once; the gesture only fills the header and
						// starts a new weather fetch.
						swipeToLoadLayout.setRefreshing(false);
						detailRefreshView(swipe_refresh_header);
					}
				});
	}

	/**
	 * Fills the header from the cached currentTemp before fetching again. A pull therefore shows
	 * the previous result, and the fresh one appears on the next pull.
	 */
	private void detailRefreshView(WeatherHeaderView swipe_refresh_header) {
		RelativeLayout root_view = (RelativeLayout) swipe_refresh_header
				.findViewById(R.id.root_view);
		TextView gps_city_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.gps_city_tv);
		TextView current_temp_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.current_temp_tv);
		TextView weather_info_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.weather_info_tv);
		TextView wind_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.wind_tv);
		TextView humidity_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.humidity_tv);
		TextView aqi_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.aqi_tv);
		TextView high_low_temp_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.high_low_temp_tv);
		TextView time_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.time_tv);
		TextView week_tv = (TextView) swipe_refresh_header
				.findViewById(R.id.week_tv);
		if (currentTemp != null) {
			root_view
					.setBackgroundResource(LittleUtil
							.getWeatherBgRes(currentTemp.weather_iconid));
			gps_city_tv.setText(currentTemp.citynm);
			wind_tv.setText(currentTemp.wind + ":" + currentTemp.winp );
			humidity_tv.setText("空气湿度：" + currentTemp.humidity);
			aqi_tv.setText("AQI:" + currentTemp.aqi);
			current_temp_tv.setText(currentTemp.temperature_curr);
			high_low_temp_tv.setText(currentTemp.temperature);
			weather_info_tv.setText(currentTemp.weather_curr);
			time_tv.setText(formatTime());
			week_tv.setText(currentTemp.week);
		}
		getWeatherInfo();
	}

	private List<TwzxModel> mList = new ArrayList<>();

	/**
	 * POSTs order=1 with a fixed article class id to cms/list. On code 200, page.list becomes
	 * banner items; any other code shows the server's msg as a toast. A malformed body is printed
	 * and ignored.
	 */
	private void requestAdInfor() {
		String json = "order=1&articleclassid=6373877939343196160"; // 图文资讯id
		RequestBody formBody = RequestBody.create(JSON, json);
		Request request = new Request.Builder()
				.url(getString(R.string.http_url_required).toString() + "cms/list")
				.post(formBody).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtil.toastCenter(activity, "请检查网络连接...");
					}
				});
				LogUtil.log("请求失败");
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				byte[] b = response.body().bytes();
				final String info = new String(b, "UTF-8");
				LogUtil.log(info);
				try {
					JSONObject dataJson = new JSONObject(info);
					String codeStr = dataJson.getString("code");
					final String msgStr = dataJson.getString("msg");
					if (codeStr.equals("200")) {
						JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");
						// Items are parsed on the worker thread into a local list and copied into
						// mList on the UI thread. mList therefore changes only on the thread where
						// the banner click reads it.
						final List<TwzxModel> items = new ArrayList<>();
						for (int i = 0; i < dataArray.length(); i++) {
							Gson gson = new Gson();
							TwzxModel temModel = gson.fromJson(dataArray.get(i).toString(), TwzxModel.class);
							items.add(temModel);
						}
						final Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mList.clear();
								mList.addAll(items);
								ad.setData(mList);
								banner.setDotGravity(1)
										.setDot(R.drawable.no_selected_dot,R.drawable.selected_dot)
										.setAdapter(ad)
										.startAutoPlay()
										.setOnItemClickListener(
												new BannerPagerAdapter.onItemClickListener() {
													@Override
													public void onClick(int position) {
														Intent intent = new Intent(getActivity(), TwzxDetailActivity.class);
														intent.putExtra("id", mList.get(position).getId());
														intent.putExtra("flag",0);
														startActivity(intent);
													}
												});
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								LogUtil.toastCenter(getContext(), msgStr);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initVew.
		getContext().unregisterReceiver(receiver);
	}



}
