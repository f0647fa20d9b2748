/*
 * Shows a list of listings fetched from a server, filtered by buy/sell mode, area, product type
 * and keyword. Each filter change (the buy and sell buttons, the type popup, the area menu, the
 * search button or keyboard send) and each onResume calls postRequestInfor. That method clears the
 * list, builds a form from demandtype, keyStr, currentAddress and the button labels, and posts it
 * with the saved token; the Gson-parsed reply then replaces the adapter on the UI thread. Type
 * choices come from one GET in getTypeList at creation, and the province list for the area menu is
 * read from a local database on a background thread. Tapping a row opens a detail screen with a
 * built page URL, and a row's call button dials that listing's number.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tt.love_agriculture.Adapter.SsgyAdapter;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;
import com.tt.love_agriculture.bean.SsgyDataEntity;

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
 * Also serves as the row-click, button-click and in-row call-button listener for its own views and
 * adapter.
 */
public class XcbstActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SsgyAdapter.InnerItemOnclickListener {

    private ImageButton backBtn;
    private Button typeBtn;
    private Button areaBtn;
    private ImageButton buyBtn, sellBtn;
    private ListView xcbstLV;
    private List<SsgyModel> mSsgyList;
    private TextView typeTV, fabuTV;
    private EditText titleEt;

    /**
     * Form-encoded UTF-8 content type for the list request body, which is built as key=value pairs
     * joined with "&".
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    private OkHttpClient mOkHttpClient;
    private SsgyAdapter mSsgyAdapter;
    private List<Map<String, String>> typeList;
    private ListView typeLV;
    private PopupWindow typePW;
    private View typeView;
    private DBhelper dBhelper;
    /**
     * Written by the background thread started in initView; it stays null until that thread
     * finishes, or for good if the database read throws, and showFragmentMenu hands over whatever
     * it holds at that moment.
     */
    ArrayList<Area> provinceList;
    /**
     * Sent as the demandtype form value; it starts in buy mode and is switched only by buyBtn and
     * sellBtn.
     */
    private String demandtype = "需求";
    private View view1, view2;
    /**
     * Code of the area picked in the cascading menu, empty until one is picked; postRequestInfor
     * checks it before adding an address.
     */
    private String currentAddress = "";
    private Button searchBtn;
    /**
     * Works as a flag: when non-empty, postRequestInfor adds productname, but the value sent is
     * read again from the search box. Mode switches, area picks and onResume reset it to empty.
     */
    private String keyStr;
    /**
     * Non-null exactly while the area menu is attached, which is how showFragmentMenu decides
     * whether to open or close it.
     */
    private CascadingMenuFragment cascadingMenuFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcbst_home);
        // The client must exist before getTypeList and onResume's first postRequestInfor use it,
        // and initView must run before initEvent, which uses titleEt.
        initOkHttpClient();
        initView();
        initEvent();
        // Runs once per creation; the type popup reads typeList when it opens, so it shows only
        // the entries that have arrived by then.
        getTypeList();
    }

    public void initView() {

        // Keeps the keyboard hidden when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        typeList = new ArrayList<>();
        mSsgyList = new ArrayList<>();
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        typeBtn = (Button) findViewById(R.id.typeBtn);
        typeBtn.setOnClickListener(this);

        fabuTV = (TextView) findViewById(R.id.fabuTV);
        fabuTV.setOnClickListener(this);

        buyBtn = (ImageButton) findViewById(R.id.buyBtn);
        buyBtn.setOnClickListener(this);

        sellBtn = (ImageButton) findViewById(R.id.sellBtn);
        sellBtn.setOnClickListener(this);

        areaBtn = (Button) findViewById(R.id.areaBtn);
        areaBtn.setOnClickListener(this);

        xcbstLV = (ListView) findViewById(R.id.xcbstLV);
        xcbstLV.setOnItemClickListener(this);

        dBhelper = new DBhelper(this);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        titleEt = (EditText) findViewById(R.id.search_et);
        searchBtn = (Button) findViewById(R.id.search_btn_xcbst);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input shows a toast and sends no request.
                if (TextUtils.isEmpty(titleEt.getText().toString().trim())) {
                    ToastUtil.showToast(XcbstActivity.this, "请输入关键字");
                } else {
                    keyStr = titleEt.getText().toString().trim();
                    postRequestInfor();
                }
            }
        });

        // Load the province list from the local database off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception is swallowed and provinceList stays null.
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void initEvent() {
        titleEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // The event is null for plain IME actions, so it is checked before reading the key
                // code. Send or Enter is consumed (true) even when the box is empty; other actions
                // return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (TextUtils.isEmpty(titleEt.getText().toString().trim())) {
                        ToastUtil.showToast(XcbstActivity.this, "请输入关键字");
                    } else {
                        keyStr = titleEt.getText().toString().trim();
                        postRequestInfor();
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Toggles the area menu. With no fragment, it builds one, gives it the current provinceList
     * and a listener, and replaces the contents of the liner container. Otherwise it removes the
     * fragment and clears the field, so the next open builds a fresh one from the provinceList of
     * that moment. Both directions use the same animations.
     */
    public void showFragmentMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);

        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList);
            cascadingMenuFragment.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
        } else {
            fragmentTransaction.remove(cascadingMenuFragment);
            cascadingMenuFragment = null;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The token is an empty string when none is saved under "usrInfo".
        SharedPreferences preferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = preferences.getString("token", "");
        SsgyModel bean = mSsgyList.get(position);
        Intent intent = new Intent();
        // Writes into the list item itself; for example, id 42 and token abc give the h5_url
        // resource followed by goodsDetail3.html?id=42&token=abc.
        bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail3.html?id=" + bean.id + "&token=" + tokenStr;
        intent.putExtra("XcbstGoodsDetail", bean);
        intent.putExtra("num", 0);
        intent.setClass(this, XcbstGoodsDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void itemClick(View v) {
        int position;
        // The row index is read from the clicked view's tag, which must hold an Integer.
        position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.callBtn:
                LittleUtil.callPhone(this, mSsgyList.get(position).getPhonenumber());
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();

                break;
            case R.id.typeBtn:
                // The type button toggles the popup: a second tap closes it.
                if (typePW != null && typePW.isShowing()) {
                    typePW.dismiss();
                } else {
                    popupWindow(typeBtn);
                }
                break;
            case R.id.fabuTV:
                Intent intent = new Intent(this, XcbstTypeActivity.class);
                startActivity(intent);
                break;
            case R.id.buyBtn:
                // The two views under the buy and sell buttons mark the active mode; switching
                // mode also clears the keyword and reloads.
                view1.setBackground(getDrawable(R.color.mainColor));
                view2.setBackground(getDrawable(R.color.colorBackground));
                demandtype = "需求";
                keyStr = "";
                postRequestInfor();
                break;
            case R.id.sellBtn:
                view1.setBackground(getDrawable(R.color.colorBackground));
                view2.setBackground(getDrawable(R.color.mainColor));
                demandtype = "供应";
                keyStr = "";
                postRequestInfor();
                break;
            case R.id.areaBtn:
                showFragmentMenu();
                break;

            default:
                break;
        }
    }

    private void popupWindow(Button btn) {
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {
            // The view and adapter are rebuilt on each open, so entries added to typeList since
            // the last open appear.
            typeView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);

            SimpleAdapter listAdapter = new SimpleAdapter(this, typeList,
                    R.layout.pop_menuitem, new String[]{"item"},
                    new int[]{R.id.menuitem});
            typeLV.setAdapter(listAdapter);
            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // The chosen name becomes the button text, and postRequestInfor reads the type
                    // from that text, so setText must come before the request.
                    String strItem = typeList.get(position).get("item");
                    typeBtn.setText(strItem);
                    postRequestInfor();
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                    }
                }
            });

            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A colour with zero alpha, so the popup background is fully transparent.
            ColorDrawable cd = new ColorDrawable(0x000000);
            typePW.setBackgroundDrawable(cd);
            typePW.update();

            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            typePW.setTouchable(true);
            typePW.setOutsideTouchable(true);
            typePW.setFocusable(true);
            // Full width, placed 10 pixels below the button.
            typePW.showAsDropDown(btn, 0, 10);

            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches outside the popup dismiss it and are consumed; touches inside go to
                    // the list.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        typePW.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and whenever the screen returns, for example from the detail or
        // publish screens, so the list reloads each time with the keyword cleared but the mode,
        // area and type kept.
        keyStr = "";
        postRequestInfor();
    }

    private void initOkHttpClient() {
        // The external cache directory can be null when external storage is unavailable, so the
        // internal cache directory is used instead.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 × 1024 × 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * Form-encodes a value, so "red apple" becomes "red+apple". UTF-8 is always supported, so the
     * catch branch, which returns the raw value, is not reached in practice.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Reloads the list from the server using the current filters. Results arrive asynchronously,
     * and each call replaces the adapter with a new one.
     */
    private void postRequestInfor() {
        showProgressDialog();
        // Empties the shown list right away, so old rows disappear while the request is running.
        mSsgyList.clear();
        if (mSsgyAdapter != null) {
            mSsgyAdapter.notifyDataSetChanged();
        }
        SharedPreferences preferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = preferences.getString("token", "");
        // For example, supply mode with area name A and keyword apple gives
        // "order=1&demandtype=供应&address=A&productname=apple", where A and apple are form-encoded.
        StringBuilder sb = new StringBuilder();
        sb.append("order=1");
        sb.append("&");
        sb.append("demandtype=");
        sb.append(demandtype);
        sb.append("&");
        // The address is sent only when the button text is not "不限" and currentAddress is set and
        // not "不限"; the value sent is the area name on the button, not the code.
        if (!areaBtn.getText().toString().equals("不限") && !TextUtils.isEmpty(currentAddress) && !currentAddress.toString().equals("不限")) {
            sb.append("address=");
            sb.append(encodeValue(areaBtn.getText().toString()));
        }

        if (!TextUtils.isEmpty(keyStr)) {
            sb.append("&");
            sb.append("productname=");
            sb.append(encodeValue(titleEt.getText().toString().trim()));
        }

        // The type is skipped while the button is empty or still shows "类型选择".
        if (!TextUtils.isEmpty(typeBtn.getText().toString()) && !"类型选择".equals(typeBtn.getText().toString())) {
            sb.append("&");
            sb.append("producttype=");
            sb.append(encodeValue(typeBtn.getText().toString()));
        }
        Log.e("xcbst", sb.toString());
        RequestBody formBody = RequestBody.create(JSON, sb.toString());
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "bast/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        final Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks on a background thread, so list and toast work is posted
        // with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPgDialog();
                        LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");

                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissPgDialog();
                // The body can be read only once; it is decoded as UTF-8 before Gson parses it.
                byte[] b = response.body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log(info);
                final Gson gson = new Gson();
                final SsgyDataEntity dataEntity = gson.fromJson(info, SsgyDataEntity.class);

                // Code 200 replaces the list; any other code shows the server's msg as a toast.
                switch (dataEntity.code) {
                    case 200:
                        final List<SsgyModel> newList = dataEntity.getData().getList();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is pointed at the new list, so onItemClick and
                                // itemClick index the rows that the new adapter shows.
                                mSsgyList.clear();
                                mSsgyList = newList;
                                mSsgyAdapter = new SsgyAdapter(getBaseContext(), mSsgyList);
                                xcbstLV.setAdapter(mSsgyAdapter);
                                // The activity is registered for the row call buttons on each new
                                // adapter.
                                mSsgyAdapter.setOnInnerItemOnClickListener(XcbstActivity.this);
                            }
                        });

                        break;


                    default:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(XcbstActivity.this, dataEntity.msg);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Fetches the type names for the popup from the "category/16" endpoint with a GET request.
     */
    private void getTypeList() {
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "category/16")
                .build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                byte[] b = response.body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    String codeStr;
                    // The code is compared as text ("200"). Both "code" and "msg" must be present,
                    // or a JSONException sends control to the catch and nothing is added.
                    codeStr = dataJson.getString("code");
                    dataJson.getString("msg");
                    if (codeStr.equals("200")) {
                        JSONArray dataArray = dataJson.getJSONArray("data");
                        // Each element's "name" goes into a map under "item", the key the popup's
                        // SimpleAdapter binds to menuitem; entries are appended, not replacing
                        // earlier ones.
                        for (int i = 0; i < dataArray.length(); i++) {
                            HashMap mapTemp = new HashMap();
                            mapTemp.put("item", ((JSONObject) dataArray.get(i)).getString("name"));
                            typeList.add(mapTemp);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Receives the area picked in the cascading menu.
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        @Override
        public void getValue(Area area) {
            // The text and code are set before postRequestInfor because it reads both;
            // showFragmentMenu then closes the menu, since the fragment field is non-null.
            areaBtn.setText(area.getName());
            currentAddress = area.getCode();
            keyStr="";
            postRequestInfor();
            showFragmentMenu();
        }
    }
}
