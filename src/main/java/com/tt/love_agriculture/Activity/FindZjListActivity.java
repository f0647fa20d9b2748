/*
 * Shows a server-supplied list of experts that can be filtered by a type picked from a popup and
 * an area picked from a cascading menu fragment. onCreate builds the HTTP client, wires the views,
 * loads provinces from the local database on a worker thread and requests the type names. onResume
 * and every filter change call postRequestInfor, which posts the current button labels as filters
 * and refills mList on the UI thread. Inner row buttons either post a follow or unfollow request,
 * mirrored into a comma-separated id list in SharedPreferences, or open a C2C chat with the
 * expert's creator, while tapping a row opens the detail screen.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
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
import com.tencent.imsdk.TIMConversationType;
import com.tt.love_agriculture.Adapter.TjzjAdapter;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.StringUtil;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;

import interfaces.CascadingMenuViewOnSelectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the buttons, the row listener for the expert list and the
 * inner-item listener that each TjzjAdapter built here is given.
 */
public class FindZjListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TjzjAdapter.InnerItemOnclickListener {

    /**
     * Form-encoded body type used by postRequestInfor.
     */
    public static final MediaType application = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    /**
     * JSON body type used by postGzRequest.
     */
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    /**
     * Inflated again on every popup open, so it refers only to the latest popup's content.
     */
    private View typeView;

    private ImageButton backBtn, searchBtn;
    private Button areaBtn, typeBtn;

    private OkHttpClient mOkHttpClient;
    private ListView zjLV;
    /**
     * Null until the type popup is first opened; getTypeList checks for null before refreshing its
     * adapter.
     */
    private ListView typeLV;

    /**
     * Replaced by a new window on each open; the null and isShowing checks decide whether a tap
     * opens or closes it.
     */
    private PopupWindow typePW;

    /**
     * Each map holds a single entry under key "item", the key the popup's SimpleAdapter binds to
     * R.id.menuitem; getTypeList appends to this list.
     */
    private List<Map<String, String>> typeList;
    /**
     * One list instance shared with every TjzjAdapter created here; row positions from clicks and
     * tags index into it.
     */
    private List<ZJModel> mList;

    private TjzjAdapter mAdapter;

    /**
     * Overwritten in initView by the intent's "type" extra, which leaves it null when the extra is
     * absent; postRequestInfor reads the button text through its own local of the same name
     * instead.
     */
    private String typeStr = "类型选择";

    private DBhelper dBhelper;
    /**
     * Written by the worker thread started in initView and read by showFragmentMenu on the UI
     * thread.
     */
    ArrayList<Area> provinceList;
    /**
     * Non-null exactly while the area menu is attached, so it also serves as the toggle state for
     * showFragmentMenu.
     */
    private CascadingMenuFragment cascadingMenuFragment = null;


    /**
     * The client must exist before getTypeList enqueues its call, and initView must run first
     * because the callbacks write into typeList, which initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findzj_list);
        initOkHttpClient();
        initView();
        getTypeList();
    }


    /**
     * Creates the shared lists before any network callback can touch them.
     */
    public void initView() {
        typeList = new ArrayList<>();
        mList = new ArrayList<>();

        backBtn = (ImageButton) findViewById(R.id.backBtn);

        backBtn.setOnClickListener(this);

        typeBtn = (Button) findViewById(R.id.typeBtn);
        typeBtn.setOnClickListener(this);

        areaBtn = (Button) findViewById(R.id.areaBtn);
        areaBtn.setOnClickListener(this);

        zjLV = (ListView) findViewById(R.id.zjLV);
        zjLV.setOnItemClickListener(this);

        // Provinces are read from the database off the UI thread; an exception there is swallowed
        // and leaves provinceList null.
        dBhelper = new DBhelper(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    provinceList = dBhelper.getProvince();
                } catch (Exception e) {
                }
            }
        }).start();

        //其他界面传入的类型
        typeStr = getIntent().getStringExtra("type");
        // The label changes only when the extra is present; otherwise the layout's text stays,
        // which postRequestInfor maps to an empty filter when it is the placeholder.
        if (typeStr != null) {
            typeBtn.setText(typeStr);
        }
    }



    /**
     * Toggles the area menu: the first call attaches a new fragment into R.id.liner, the next
     * removes it and clears the field. Both the area button and the selection listener call it, so
     * picking an area also closes the menu.
     */
    public void showFragmentMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);
        if (cascadingMenuFragment == null) {
            cascadingMenuFragment = CascadingMenuFragment.getInstance();
            // Passes the provinceList reference held at this moment, whatever the worker thread
            // has stored by then.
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
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                finish();
                break;


            case R.id.typeBtn:
                // A second tap on the type button closes an open popup instead of building another
                // one.
                if (typePW != null && typePW.isShowing()) {
                    typePW.dismiss();
                } else {
                    popupWindow(typeBtn);
                }
                break;

            case R.id.areaBtn:
                showFragmentMenu();
                break;

            //发表
            case R.id.sellBtn:
                Intent intent = new Intent(this, XcbstFabuActivity.class);
                startActivity(intent);
                break;


        }
    }


    /**
     * The position indexes mList directly; both the id and the whole model are passed, so ZJModel
     * must be Serializable or Parcelable for putExtra to accept it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FindZJPersonalActivity.class);
        intent.putExtra("id", mList.get(position).getId());
        intent.putExtra("zjModel", mList.get(position));
        startActivity(intent);
    }


    /**
     * 类型选择的下拉窗口
     *
     * @param btn
     */
    private void popupWindow(Button btn) {
        // The view, list and adapter are rebuilt on every open from the current typeList, so type
        // names that arrived after an earlier open are included.
        if (typePW != null && typePW.isShowing()) {
            typePW.dismiss();
        } else {


            typeView = getLayoutInflater().inflate(R.layout.pop_menulist, null);
            typeLV = (ListView) typeView.findViewById(R.id.menulist);


            // Binds each map's "item" value to the R.id.menuitem text view of pop_menuitem.
            SimpleAdapter listAdapter = new SimpleAdapter(this, typeList,
                    R.layout.pop_menuitem, new String[]{"item"},
                    new int[]{R.id.menuitem});


            typeLV.setAdapter(listAdapter);

            typeLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String strItem = typeList.get(position).get("item");
                    typeBtn.setText(strItem);

                    // Dismisses and then refreshes the experts; the label is set first because
                    // postRequestInfor reads the filter from typeBtn's text.
                    if (typePW != null && typePW.isShowing()) {
                        typePW.dismiss();
                        postRequestInfor();

                    }
                }
            });

            typePW = new PopupWindow(typeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Transparent background, so the window shows only the inflated list.
            ColorDrawable cd = new ColorDrawable(0x00000000); // 背景颜色全透明
            typePW.setBackgroundDrawable(cd);

            typePW.update();
            typePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            typePW.setTouchable(true);
            typePW.setOutsideTouchable(true);
            typePW.setFocusable(true);
            // Anchored under the button, offset 10 pixels down with no horizontal shift.
            typePW.showAsDropDown(btn, 0, 10); // X，Y偏移量


            // Touches outside the window dismiss it and are consumed; all other events return
            // false so the list still receives its item clicks.
            typePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {    //如果点击的坐标在控件外面
                        typePW.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public void itemClick(View v) {
        // The adapter must tag each inner button with its Integer row position; the view id then
        // selects follow or chat.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.gzTV:
                ZJModel temp = mList.get(position);
                postGzRequest(temp);  //关注或取消关注
                break;

            case R.id.twTV:
                if (mList != null) {
                    // Starts a one-to-one conversation with the row's createuser.
                    ChatActivity.navToChat(this,
                            mList.get(position).createuser, TIMConversationType.C2C);
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, such as after the detail or chat screen, and
        // also right after onCreate on first start.
        postRequestInfor();
    }


    private void initOkHttpClient() {
        // Prefers the external cache directory and falls back to the internal one when
        // getExternalCacheDir returns null.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache.
        int cacheSize = 10 * 1024 * 1024;
        //定制OkHttp
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * 发送post请求到服务器
     */
    private void postRequestInfor() {
        // Rows are collected on the callback thread; the shared list is replaced and the
        // adapter is rebuilt on the UI thread.
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");

        // Placeholder labels become empty filters. Example: type label "类型选择" and area label "不限"
        // give the body "order=1&goodat=&location=".
        String typeStr = typeBtn.getText().toString();
        if(typeStr.equals("类型选择")){
            typeStr = "";
        }
        String areaStr = areaBtn.getText().toString();
        if(areaStr.equals("地区选择")){
            areaStr = "";
        }
        if(areaStr.equals("不限")){
            areaStr = "";
        }

        String json = "order=1&goodat=" + typeStr +
                "&location=" + areaStr ;

        RequestBody formBody = RequestBody.create(application, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "expert/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(FindZjListActivity.this.getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Runs on an OkHttp worker thread; the body is read once and decoded as UTF-8.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    String codeStr = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    // Only code "200" refills the list. On any other code the list and the old
                    // adapter are kept.
                    if (codeStr.equals("200")) {

                        // The rows are expected under page.list; each element is turned back into
                        // text and mapped to a ZJModel by Gson.
                        JSONObject resultObj = dataJson.getJSONObject("page");
                        JSONArray dataArray = resultObj.getJSONArray("list");

                        final List<ZJModel> newList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            Gson gson = new Gson();
                            ZJModel temModel = gson.fromJson(dataArray.get(i).toString(), ZJModel.class);
                            newList.add(temModel);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and refilling the same mList keeps the instance shared
                                // with row clicks, and a new adapter is attached so the ListView
                                // redraws.
                                mList.clear();
                                mList.addAll(newList);
                                mAdapter = new TjzjAdapter(FindZjListActivity.this.getBaseContext(), mList);
                                zjLV.setAdapter(mAdapter);
                                mAdapter.setOnInnerItemOnClickListener(FindZjListActivity.this);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends here, leaving the displayed list
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 获取类型列表
     */
    private void getTypeList() {
        // Fetches the type names for the popup. The list is filled on the UI thread once the
        // response arrives, and an open popup is refreshed.
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "category/" + 19)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(FindZjListActivity.this.getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    String codeStr = dataJson.getString("code");
                    String msg = dataJson.getString("msg");
                    // Only code "200" adds type names; other codes change nothing.
                    if (codeStr.equals("200")) {

                        JSONArray dataArray = dataJson.getJSONArray("data");
                        final List<Map<String, String>> newTypes = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            HashMap<String, String> mapTemp = new HashMap<String, String>();
                            // Each element's "name" is stored under "item", the key the popup
                            // adapter binds.
                            mapTemp.put("item", ((JSONObject) dataArray.get(i)).getString("name"));
                            newTypes.add(mapTemp);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rows are appended on the UI thread, where the popup adapter
                                // reads typeList.
                                typeList.addAll(newTypes);
                                // typeLV refers to the most recent popup's list, whose adapter
                                // wraps typeList, so notifying it shows the new names without
                                // reopening.
                                if (typeLV != null) {
                                    ((SimpleAdapter) typeLV.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 点击关注
     */
    private void postGzRequest(final ZJModel zjMdel) {
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        // The saved follow list is a string of ids each preceded by a comma, built up by the
        // success branch below.
        String focusStr = getSharedPreferences("focuslist", MODE_PRIVATE).getString("list", "");
        // 1 means the expert is followed now, 0 that it is not; this current state is sent as
        // liketype.
        int isfocus = 0;

        // Matches whole comma-separated ids: with list ",12,34", id "34" counts as already followed.
        if(("," + focusStr + ",").contains("," + zjMdel.getId() + ",")){
            isfocus = 1;   //原来被关注了
        }else {
            isfocus = 0;  //原来没被关注
        }

        // Example: id 7 that is not yet followed gives the body "{
        // 'host':7,'hosttype':1,'liketype': 0}".
        String json = "{ 'host':" + zjMdel.getId() + ",'hosttype':" + "1" + ",'liketype': " + String.valueOf(isfocus) + "}";
        // isfocus is reassigned above, so a separate final copy is needed for the anonymous
        // callback to read it.
        final int wasFocused = isfocus;
        RequestBody formBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "focus/save")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(FindZjListActivity.this.getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);

                // Unlike the list request, parsing here happens on the UI thread together with the
                // preference update.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {

                                //关注消息写入本地
                                // The focus list is read again here on the UI thread, so a second
                                // follow tap before this response arrives still builds on the
                                // latest saved list.
                                String tempStr = getSharedPreferences("focuslist", MODE_PRIVATE).getString("list", "");
                                // A follow that was on is removed through StringUtil.delStr;
                                // otherwise the id is appended, e.g. "" becomes ",7" and then
                                // ",7,9".
                                if(1 == wasFocused){
                                    tempStr = StringUtil.delStr(tempStr, zjMdel.getId());
                                }else {
                                    tempStr = tempStr + "," + zjMdel.getId();
                                }
                                // commit writes synchronously, so a later tap reads the updated
                                // list.
                                SharedPreferences.Editor usrInfo = getSharedPreferences("focuslist", MODE_PRIVATE).edit();
                                usrInfo.putString("list", tempStr);
                                usrInfo.commit();

                                //刷新界面
                                mAdapter = new TjzjAdapter(FindZjListActivity.this.getBaseContext(), mList);
                                // A new adapter over the same mList redraws the rows after the
                                // saved follow list has changed.
                                zjLV.setAdapter(mAdapter);
                                mAdapter.setOnInnerItemOnClickListener(FindZjListActivity.this);

                                LogUtil.toastCenter(getApplicationContext(), msgStr);

                            } else {
                                // Any other code only shows the server's message; the saved list
                                // is left as it was.
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        });
    }


    /**
     * 区域选择
     */
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener {

        /**
         * Fires while the menu is attached, so the following showFragmentMenu call removes it; the
         * label is set before postRequestInfor because that method reads areaBtn's text.
         */
        @Override
        public void getValue(Area area) {// 选中后的回调函数
            areaBtn.setText(area.getName());
            showFragmentMenu();
            postRequestInfor();
        }

    }




}
