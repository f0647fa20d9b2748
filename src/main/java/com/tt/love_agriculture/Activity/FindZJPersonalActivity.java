/*
 * Shows one expert's profile page: follower, course and group counts, head picture, name,
 * location, field and working hours, a horizontal strip of the expert's articles, and buttons to
 * chat, follow or unfollow, and open the course list. onCreate builds a private OkHttpClient,
 * binds the views, reads the expert passed as the "zjModel" extra and posts the article-list
 * request. onResume reloads the profile, keyed by the "id" extra, each time the page comes to the
 * front. Follow state is kept on the device as a comma-joined id string in the "focuslist"
 * preferences; it is read in initView and rewritten after each successful follow toggle. Network
 * callbacks read the reply on a background thread and hand every view update to runOnUiThread.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tt.love_agriculture.Adapter.HorizontalListViewAdapter;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.Util.HorizontalListView;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.StringUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.CircleImageView;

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
 * 找专家主页
 */
public class FindZJPersonalActivity extends AppCompatActivity implements View.OnClickListener {
    private HorizontalListViewAdapter hListViewAdapter;
    private HorizontalListView hListView;
    /**
     * Expert handed over by the caller under "zjModel"; its id and createuser drive the follow,
     * chat, course and article requests, so initView requires it to be present.
     */
    private ZJModel zjEntity;
    /**
     * Expert as returned by the profile request; it only fills the header views and is replaced on
     * every onResume.
     */
    private ZJModel temModel;
    private ImageButton backBtn;
    private Button contactBtn;
    /**
     * Articles from postRPRequest; entries are only appended, so each request adds to whatever is
     * already here.
     */
    private List<AppartcleModel> mList;
    /**
     * 1 when this expert is in the local follow list, 0 otherwise; sent as liketype and flipped
     * after a successful follow request.
     */
    private int focusIs;
    /**
     * Comma-joined ids of followed experts, mirrored to the "list" key of the "focuslist"
     * preferences.
     */
    private String focusStr;
    private ImageView gzImg;
    private RelativeLayout zjGzBtn;
    private Activity mContext;
    private CircleImageView headImg;
    private TextView nameTV;//名称
    private TextView kcTV;//课程
    private TextView kcTitle;
    private TextView fsTV;//粉丝
    private TextView qzTV;//圈子
    private TextView addressTV;//地址
    private TextView professionalfieldTV;//专业领域
    private TextView worktimeTV;//工作时间
    private View olderSelectView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the HTTP client must exist and initView must have set zjEntity and mList
        // before postRPRequest runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findzj_personal);
        mContext = this;
        initOkHttpClient();
        initView();
        postRPRequest();
    }

    public void initView() {
        headImg = (CircleImageView) findViewById(R.id.headImg);
        nameTV = (TextView) findViewById(R.id.nameTV);
        kcTV = (TextView) findViewById(R.id.kcTV);
        kcTitle = (TextView) findViewById(R.id.kcTitle);
        kcTV.setOnClickListener(this);
        kcTitle.setOnClickListener(this);

        fsTV = (TextView) findViewById(R.id.fsTV);
        qzTV = (TextView) findViewById(R.id.qzTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        professionalfieldTV = (TextView) findViewById(R.id.professionalfieldTV);
        worktimeTV = (TextView) findViewById(R.id.worktimeTV);


        zjGzBtn = (RelativeLayout) findViewById(R.id.zjGzBtn);
        zjGzBtn.setOnClickListener(this);
        gzImg = (ImageView) findViewById(R.id.gzImg);
        gzImg.setOnClickListener(this);
        contactBtn = (Button) findViewById(R.id.contactBtn);
        contactBtn.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        mList = new ArrayList<AppartcleModel>();
        // Cast of the Serializable extra; when the extra is absent this is null and the membership
        // test below fails on zjEntity.getId().
        zjEntity = (ZJModel) getIntent().getSerializableExtra("zjModel");
        SharedPreferences userInfo = getSharedPreferences("focuslist",
                0);
        focusStr = userInfo.getString("list", "");
        // Both sides are wrapped in commas so only whole ids match: with focusStr "3,15" and id
        // "5", ",3,15," does not contain ",5,", while id "15" does.
        if (("," + focusStr + ",").contains("," + zjEntity.getId() + ",")) {
            gzImg.setImageResource(R.mipmap.guanzhu_fen);
            focusIs = 1;
        } else {
            // No else branch changes the image, so the layout's default icon stands for "not
            // followed".
            focusIs = 0;
        }
    }

    @Override
    protected void onResume() {
        // onCreate has already built mOkHttpClient by the time onResume first runs, so the profile
        // request can use it here.
        super.onResume();
        postRequestInfor();
    }

    @Override
    public void onClick(View v) {
        // An empty stored user id means nobody is logged in; chat and follow then open
        // LoginActivity instead, while the course list needs no login.
        String id = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("id", "");
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.contactBtn:
                if ("".equals(id)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (zjEntity != null) {
                        // Opens a one-to-one chat addressed to the expert's createuser value.
                        ChatActivity.navToChat(FindZJPersonalActivity.this, zjEntity.createuser, TIMConversationType.C2C);
                    }
                }
                break;
            case R.id.gzImg:
            case R.id.zjGzBtn:
                if ("".equals(id)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    postFocusSave();
                }
                break;
            case R.id.kcTV:
            case R.id.kcTitle:
                // 点击课程
                Intent intent = new Intent(FindZJPersonalActivity.this, NyjtVideoListActivity.class);
                // The course list is keyed by the expert id taken from the passed-in model.
                intent.putExtra("id", zjEntity.getId());
                startActivity(intent);
                break;
        }
    }


    /******************************************
     * 网络连接
     ********************************************/
    private OkHttpClient mOkHttpClient;
    /**
     * Form-urlencoded media type used for the article-list POST body.
     */
    public static final MediaType
            JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    public static final MediaType
            JSON_2 = MediaType.parse("application/json;charset=UTF-8");

    private void initOkHttpClient() {
        // cache
        File sdcache = getExternalCacheDir();
        if (sdcache == null) {
            sdcache = getCacheDir();
        }
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;               // 10 MiB

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * 请求专家信息
     */
    private void postRequestInfor() {
        // The expert is looked up by the "id" extra here, not by zjEntity, so the caller must
        // supply both extras.
        String idStr = getIntent().getStringExtra("id");
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "expert/aboutme/" + idStr)
                .addHeader("token", tokenStr)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's worker thread; both callbacks therefore run off the
        // main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Toasts must be shown from the main thread, hence the runOnUiThread hop.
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
                byte[] b;
                // The body is read fully into memory on the worker thread; it can be consumed only
                // once.
                b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                // Parsing and all view updates run on the main thread because views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");

                            // The code is compared as a string; any other value shows the server's
                            // msg as a toast.
                            if (codeStr.equals("200")) {
                                // The three counts come from the top level of the reply, the
                                // profile fields from its "expert" object.
                                fsTV.setText(dataJson.getString("focuscnt"));
                                kcTV.setText(dataJson.getString("avcoursecnt"));
                                qzTV.setText(dataJson.getString("groupcnt"));
                                JSONObject pageJson = dataJson.getJSONObject("expert");
                                Gson gson = new Gson();
                                temModel = gson.fromJson(pageJson.toString(), ZJModel.class);

                                String headpic=temModel.getHeadpic();
                                // The head picture is loaded only when the expert has one; the
                                // name, location and field lines are always filled in.
                                if(!"".equals(headpic))
                                {
                                    OkHttpClientManager.getDisplayImageDelegate().
                                            displayImage(headImg, getString(R.string.http_url_required).toString() + "files/" + headpic, mContext);
                                }
                                nameTV.setText(temModel.getRealname());
                                // All commas are stripped from the location, so "A,B,C" displays
                                // as "ABC".
                                addressTV.setText(temModel.getLocation().replaceAll(",", ""));
                                professionalfieldTV.setText("【专业领域】"+temModel.getProfessionalfield());
                                worktimeTV.setText("【工作时间】"+temModel.getWorktime());
                            } else {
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
     * 关注/取消关注专家
     */
    private void postFocusSave() {


        // Request body fields: host is the expert id and hosttype is the fixed value "1".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("host", zjEntity.getId());
        params.put("hosttype", "1");
        // Sends the current state, so liketype is "1" when the expert is already followed and "0"
        // when not.
        params.put("liketype", focusIs + "");


        String json = new Gson().toJson(params);

        // The params map is sent as a JSON string through the shared client manager, not through
        // mOkHttpClient.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "focus/save", FindZJPersonalActivity.this, json, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(ResponseBean response) {
                // Codes 200 and 500 are handled alike and flip the local state; any other code
                // leaves state, icon and preferences unchanged.
                switch (response.code) {
                    case 200:
                    case 500:
                        if (1 == focusIs) {
                            focusIs = 0;
                            // Unfollow: the id is removed from the stored string through
                            // StringUtil.delStr.
                            focusStr = StringUtil.delStr(focusStr, zjEntity.getId());
                            gzImg.setImageResource(R.mipmap.guanzhu);
                        } else {
                            focusIs = 1;
                            // Follow: the id is appended after a comma, so "" becomes ",7" and "3"
                            // becomes "3,7"; the comma-wrapped test in initView still finds the id
                            // in both.
                            focusStr = focusStr + "," + zjEntity.getId();
                            gzImg.setImageResource(R.mipmap.guanzhu_fen);
                        }
                        // Broadcasts the "tjzjs" action after every toggle so other receivers can
                        // refresh.
                        sendBroadcast(new Intent("tjzjs"));
                        // 存储关注列表
                        SharedPreferences.Editor usrInfo = getSharedPreferences("focuslist",
                                0).edit();
                        usrInfo.putString("list", focusStr);
                        // commit writes synchronously on the main thread, so the new list is saved
                        // before this callback returns.
                        usrInfo.commit();
                        break;
                }
            }
        });
    }

    /**
     * 请求列表数据
     */
    private void postRPRequest() {
        String tokenStr = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("token", "");
        // URL-encoded form body, for example "typeid=RP&userid=42" when createuser is 42.
        String json = "typeid=RP&userid="+zjEntity.getCreateuser();
        RequestBody formBody = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "apparticle/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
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
                byte[] b;
                b = response.body().bytes();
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
                                JSONObject pageJson = dataJson.getJSONObject("page");
                                JSONArray arrayJson = pageJson.getJSONArray("list");
                                // Each element of page.list is turned into an AppartcleModel by
                                // Gson and appended to mList.
                                for (int i = 0; i < arrayJson.length(); i++) {
                                    Gson gson = new Gson();
                                    AppartcleModel temModel = gson.fromJson(arrayJson.get(i).toString(), AppartcleModel.class);
                                    mList.add(temModel);
                                }
                                // A new adapter is built over mList after each successful load
                                // instead of notifying an existing one.
                                hListViewAdapter = new HorizontalListViewAdapter(FindZJPersonalActivity.this, mList);
                                hListView.setAdapter(hListViewAdapter);
                                hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    }
                                });
                            } else {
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


}
