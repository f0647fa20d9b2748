/*
 * Shows a server-fetched list of stores that can be filtered by type, kind and area, and searched
 * by store name. onCreate builds one OkHttp client and wires the views. It then loads the type and
 * kind option lists on a background thread and posts a first store-list request. Every filter
 * change calls postRequestInfor with the current labels of the three filter buttons: a popup item,
 * an area picked in the cascading menu, or an "Nspt" broadcast carrying a name. So the button
 * texts are the shared filter state. Each successful response rebuilds nsptList and the adapter on
 * the UI thread, and row clicks copy the chosen store's fields into intent extras for a detail
 * screen.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.tt.love_agriculture.Adapter.NsptStoreAdapter;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.Model.StoreModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for button clicks, list-row clicks and the adapter's
 * inner-button clicks, so onClick dispatches by view id and itemClick handles the inner button.
 */
public class NsptActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NsptStoreAdapter.InnerItemOnclickListener {
    //控件
    private ImageButton backBtn, searchBtn;
    private Button typeBtn, kindBtn, areaBtn;
    private ListView nsptLV;

    //数据库
    private DBhelper dBhelper;
    /**
     * Null while the area menu is hidden; showFragmentMenu uses this null check to decide whether
     * to show or remove the menu.
     */
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Written by the background thread started in initView and read when the area menu fragment is
     * first built.
     */
    ArrayList<Area> provinceList;

    //弹窗
    private PopupWindow typePW;
    /**
     * The type and kind buttons share this one popup and list; popupWindow closes an open popup
     * instead of opening a second.
     */
    private ListView typeLV;
    private View typeView;

    //OKhttp3
    private OkHttpClient mOkHttpClient;
    /**
     * Content type of the form body built in postRequestInfor; every field value there is
     * URL-encoded to match it.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");

    //Adapter
    private NsptStoreAdapter nsptAdapter;

    //广播
    private SearchReceiver receiver;

    //数据
    private List<StoreModel> nsptList;
    /**
     * Each map holds a single entry under key "item", the key SimpleAdapter in popupWindow binds
     * to the menu item view.
     */
    private List<Map<String, String>> typeList;
    private List<Map<String, String>> kindList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nspt_home);
        // The client must exist before initDate and postRequestInfor, which both send requests
        // through mOkHttpClient.
        initOkHttpClient();
        initView();
        initDate();
        // Must run after initDate(), which creates nsptList; the response clears that list before
        // filling it. The buttons still show their default labels here, so this first request is sent
        // unfiltered.
        postRequestInfor(typeBtn.getText().toString(), kindBtn.getText().toString(), areaBtn.getText().toString(), "");
        //接受广播
        receiver = new SearchReceiver();
        // Each broadcast with this action re-runs the store query with the broadcast's "search"
        // extra as the store name; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("Nspt");
        registerReceiver(receiver, filter);
    }

    //控件
    public void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        kindBtn = (Button) findViewById(R.id.kindBtn);
        kindBtn.setOnClickListener(this);
        typeBtn = (Button) findViewById(R.id.typeBtn);
        typeBtn.setOnClickListener(this);
        areaBtn = (Button) findViewById(R.id.areaBtn);
        areaBtn.setOnClickListener(this);
        searchBtn = (ImageButton) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
        nsptLV = (ListView) findViewById(R.id.nsytLV);
        nsptLV.setOnItemClickListener(this);
        dBhelper = new DBhelper(this);
        // The province query runs off the main thread; any exception is swallowed, so provinceList
        // keeps its previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void initDate() {
        typeList = new ArrayList<Map<String, String>>();
        kindList = new ArrayList<Map<String, String>>();
        nsptList = new ArrayList<StoreModel>();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Two blocking GETs run one after the other on this worker thread: the first
                    // result fills typeList and the second fills kindList.
                    final String typeResult = getTypeRequire("12");
                    final String kindResult = getTypeRequire("20");
                    // Parsing and list updates are posted to the UI thread, where popupWindow
                    // reads these lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject typeJson = new JSONObject(typeResult);
                                JSONObject kindJson = new JSONObject(kindResult);
                                String codeStr = typeJson.getString("code");
                                String msgStr = typeJson.getString("msg");
                                // The type response's code decides success. The kind response is
                                // then checked against its own code.
                                if (codeStr.equals("200")) {
                                    JSONArray tpyeArray = typeJson.getJSONArray("data");
                                    for (int i = 0; i < tpyeArray.length(); i++) {
                                        HashMap<String, String> mapTemp = new HashMap<String, String>();
                                        mapTemp.put("item", ((JSONObject) tpyeArray.get(i)).getString("name"));
                                        typeList.add(mapTemp);
                                    }
                                    // optString returns an empty string for a missing code, so a
                                    // kind response without one shows its message as a toast
                                    // instead of throwing.
                                    if (kindJson.optString("code").equals("200")) {
                                        JSONArray kindArray = kindJson.getJSONArray("data");
                                        for (int i = 0; i < kindArray.length(); i++) {
                                            HashMap<String, String> mapTemp = new HashMap<String, String>();
                                            mapTemp.put("item", ((JSONObject) kindArray.get(i)).getString("name"));
                                            kindList.add(mapTemp);
                                        }
                                    } else {
                                        LogUtil.toastCenter(getApplicationContext(), kindJson.optString("msg"));
                                    }
                                } else {
                                    LogUtil.toastCenter(getApplicationContext(), msgStr);
                                }
                            } catch (JSONException e) {
                                // A type response missing "code" or "msg", or any malformed JSON,
                                // stops here and leaves whichever lists were not yet filled empty,
                                // so their popups show no items.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A network failure on either request fills neither list; only the toast tells
                    // the user.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.toastCenter(getApplicationContext(), "请检查网络连接...");
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.kindBtn:
                popupWindow(kindBtn, kindList);
                break;
            case R.id.typeBtn:
                popupWindow(typeBtn, typeList);
                break;
            case R.id.areaBtn:
                showFragmentMenu();
                break;
            case R.id.searchBtn:
                // The extra value "Nspt" matches the action this activity's SearchReceiver is
                // registered for.
                Intent intent = new Intent(NsptActivity.this, SearchNSPTActivity.class);
                intent.putExtra("search", "Nspt");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //跳转详细页面,使用intent传递数据
        StoreModel temp = nsptList.get(position);
        Intent intent = new Intent(NsptActivity.this, NsptDPActivity.class);
        intent.putExtra("logo", temp.getLogo());
        intent.putExtra("name", temp.getRealname());
        intent.putExtra("desc", temp.getStoredesc());
        intent.putExtra("id", temp.getId());
        intent.putExtra("phone", temp.getPhonenumber());
        // Location and detailed location are joined with no separator between them.
        intent.putExtra("address", temp.getLocation() + temp.getDetaillocation());
        intent.putExtra("licence", temp.getBusinesslicence());
        intent.putExtra("types",temp.getFocusflag());
        startActivity(intent);
    }

    //listView的item的按键
    @Override
    public void itemClick(View v) {
        // The clicked inner view's tag is cast to an Integer row index into nsptList; a missing or
        // non-Integer tag would throw here.
        final int position = (Integer) v.getTag();
        StoreModel temp = nsptList.get(position);
        Intent intent = new Intent(NsptActivity.this, NsptDpInforActivity.class);
        intent.putExtra("name", temp.getRealname());
        intent.putExtra("desc", temp.getStoredesc());
        intent.putExtra("address", temp.getLocation() + temp.getDetaillocation());
        intent.putExtra("phone", temp.getPhonenumber());
        intent.putExtra("licence", temp.getBusinesslicence());
        startActivity(intent);
}

    //显示地域菜单
    public void showFragmentMenu() {
        // Each call toggles the area menu: the first press adds a new fragment, the next removes
        // it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            // The menu is given provinceList only when a fragment is created, so each reopening
            // reads the list again.
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment.setMenuViewOnSelectListener(new NsptActivity.NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            // Clearing the reference makes the next press build a fresh fragment rather than reuse
            // the removed one.
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();
    }
     //OKhttp系列

    /**
     * 初始化okhttp
     */
    private void initOkHttpClient() {
        File sdcache = getExternalCacheDir();
        // getExternalCacheDir can return null, for example when external storage is unavailable,
        // so the internal cache directory is used instead.
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * 请求类型、种类数据
     */
    private String getTypeRequire(String typeStr) throws IOException {
        // The URL is the base string resource plus "category/" plus the given code; execute()
        // blocks, so callers must be off the main thread.
        Request request = new Request.Builder().url(getString(R.string.http_url_required).toString() + "category/" + typeStr).build();
        Response response = mOkHttpClient.newCall(request).execute();
        // The body is returned whatever the HTTP status; the caller judges success from the JSON
        // "code" field.
        String result = response.body().string();
        return result;
    }

    /**
     * 请求店铺数据
     */
    private void postRequestInfor(String typeStr, String kindStr, String areaStr, String name) {
        //类型初始化
        if (typeStr.equals("类型")) {
            // The default type label means no type filter, two labels map to the codes "FA" and
            // "DE", and any other label is sent unchanged; for example "经销商" becomes storetype=DE.
            typeStr = "";
        }
        if (typeStr.equals("厂家")) {
            typeStr = "FA";
        }
        if (typeStr.equals("经销商")) {
            typeStr = "DE";
        }
        //种类
        if (kindStr.equals("类别")) {
            // The default kind label means no kind filter; any other label is sent as the label
            // field.
            kindStr = "";
        }
        if (!kindStr.equals("类别")) {

        }
        //area
        if (areaStr.equals("地区")) {
            // The default area label means no area filter; a picked area name is sent as the
            // location field.
            areaStr = "";
        }
        if (!areaStr.equals("地区")) {
            areaStr = areaStr;
        }
        //名字
        if (TextUtils.isEmpty(name) || name.equals("")) {
            // TextUtils.isEmpty also covers null, so a broadcast without a "search" extra reaches
            // encodeFormValue as "" instead of null.
            name = "";
        }
        if (name.equals("") && !TextUtils.isEmpty(name)) {
            name = name;
        }
        // The saved login token is read from "usrInfo" and sent as a "token" header, or "" when
        // none is stored.
        SharedPreferences infor = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = infor.getString("token", "");
        // Values are URL-encoded so an "&" or "=" inside a name cannot split the form; an area
        // named "A&B" is sent as "A%26B", and Chinese text becomes UTF-8 percent escapes.
        String json = "order= 1&storetype=" + encodeFormValue(typeStr) + "&location=" + encodeFormValue(areaStr) + "&storename=" + encodeFormValue(name) + "&label=" + encodeFormValue(kindStr);
        RequestBody formBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "store/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        // enqueue runs the call asynchronously and invokes the callbacks on an OkHttp worker
        // thread, so all UI and list work is posted with runOnUiThread.
        final Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully on the worker thread and decoded as UTF-8 before being
                // handed to the UI thread.
                byte[] bytes = response.body().bytes();
                final String info = new String(bytes, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            //判断返回结果
                            if (codeStr.equals("200")) {
                                // "page" is read only after the code is checked, so an error
                                // response without it still shows its message.
                                JSONObject pageJson = dataJson.getJSONObject("page");
                                JSONArray dataArray = pageJson.getJSONArray("list");
                                //清缓存
                                nsptList.clear();
                                // Only stores whose status equals "1" are kept; a page with
                                // statuses 1, 0 and 1 yields two rows.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    Gson gson = new Gson();
                                    // Gson maps each list element's JSON text onto StoreModel
                                    // fields.
                                    StoreModel temModel = gson.fromJson(dataArray.get(i).toString(), StoreModel.class);
                                    if(temModel.getStatus().equals("1")) {
                                        nsptList.add(temModel);
                                    }
                                }
                                // A new adapter is created for every response. nsptList was
                                // cleared just before this response's stores were added, so it now
                                // holds only them.
                                nsptAdapter = new NsptStoreAdapter(getBaseContext(), nsptList);
                                // Registering the activity routes the adapter's inner-button
                                // clicks to itemClick.
                                nsptAdapter.setOnInnerItemOnClickListener(NsptActivity.this);
                                nsptLV.setAdapter(nsptAdapter);
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }

                        } catch (JSONException e) {
                            // A malformed response or a missing "page" or "list" is only printed,
                            // with no toast; if it fails partway, nsptList keeps only the stores
                            // added so far.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private static String encodeFormValue(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the checked exception is
            // rethrown unchecked instead of being declared.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PopWindow
     */
    private void popupWindow(final Button clickBtn, final List<Map<String, String>> mList) {
        // Pressing either filter button while the popup is open only closes it; a second press is
        // needed to open a list.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {
            //显示
            typeView = NsptActivity.this.getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);
            // Binds each map's "item" value to the text view with id menuitem in every row.
            SimpleAdapter listAdapter = new SimpleAdapter(NsptActivity.this, mList, R.layout.pop_menuitem, new String[]{"item"}, new int[]{R.id.menuitem});
            typeLV.setAdapter(listAdapter);
            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String strItem = mList.get(position).get("item");
                    // The button label is set before the request so postRequestInfor reads the new
                    // choice together with the other two buttons' current labels.
                    clickBtn.setText(strItem);
                    postRequestInfor(typeBtn.getText().toString(), kindBtn.getText().toString(), areaBtn.getText().toString(), "");
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }
                }
            });
            // A new popup and list view are built on every opening, bound to whichever list the
            // pressed button passed in.
            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 透明背景
            ColorDrawable cd = new ColorDrawable(0);
            typePW.setBackgroundDrawable(cd);
            typePW.update();
            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            typePW.setTouchable(true);
            typePW.setOutsideTouchable(true);
            typePW.setFocusable(true);
            typePW.showAsDropDown(clickBtn, 20, 0);
            // 点击弹窗外部区域时关闭
            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean r = false;
                    // ACTION_OUTSIDE arrives because the popup is outside-touchable; returning
                    // true consumes that touch after dismissing.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        typePW.dismiss();
                        r = true;
                    }
                    return r;
                }
            });
        }
    }

    /**
     * 广播
     */
    class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null here, which postRequestInfor treats as an empty name.
            String name = intent.getStringExtra("search");
            postRequestInfor(typeBtn.getText().toString(), kindBtn.getText().toString(), areaBtn.getText().toString(), name);
        }
    }

    //地区内部类
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            // The label is updated before the request so the new area is sent; the following
            // showFragmentMenu call removes the menu because the fragment reference is still set.
            areaBtn.setText(area.getName());
            postRequestInfor(NsptActivity.this.typeBtn.getText().toString(), NsptActivity.this.kindBtn.getText().toString(), NsptActivity.this.areaBtn.getText().toString(), "");
            showFragmentMenu();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so no broadcasts reach this activity
        // after it is destroyed.
        unregisterReceiver(receiver);
    }
}
