/*
 * Shows one audio course: a header with title, description, child audio list, expert card and
 * like, favourite and share counts, above a paged comment list. initNetwork loads the course and
 * stores its server id in host. It then always chains to initNetworkpl, which appends the next
 * comment page to beanList. Like, favourite, comment and share requests run on OkHttp background
 * threads and report back only through message codes sent to mHandler, which toasts on the main
 * thread and, after a success, resets the comments and reloads. Actions that need a login open
 * LoginActivity with request code 1, and a result of 2 reloads the token and the page.
 */
package com.tt.love_agriculture.yxanv2.yinpin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.ListUtil;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.bean.KcDetailsBean;
import com.tt.love_agriculture.bean.PinglunItemBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.wxapi.WeChatShareUtil;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;
import com.tt.love_agriculture.yxanv2.shipin.VedioPinglunAdapter;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NyjtYinpinDetailsActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener {

    /**
     * Server id of the course, copied from data[0].id by initNetwork. The comment fetch and save
     * calls send it as "host", so it is empty until a course response has been parsed and it keeps
     * the old value if a later response has an empty data array.
     */
    private String host = "";
    /**
     * Used in the course URL and as "host" for the like, favourite and share requests, while the
     * comment requests use the host field instead.
     */
    private String id;//传递过来的id
    private String urlStr = "www.baidu.com";

    private TextView titleTv;
    private RelativeLayout backBtn;
    private LinearLayout pinglun_btn;
    /**
     * A fresh adapter is created and set on every course load rather than updating the old one.
     */
    NyjtYinpinAdpter nyjtYinpinAdpter;
    private View shareView;//从底部分享popupwindow布局
    /**
     * The same list object is given to the comment adapter and filled by initNetworkpl. Every path
     * that restarts from page 1 clears it first, so rows are not appended twice.
     */
    private List<PinglunItemBean> beanList = new ArrayList<>();

    private SmartRefreshLayout smartRefreshLayout;
    private ListView listView;
    /**
     * Header row inflated from yinpin_details_header; all the course widgets below are looked up
     * inside it, not in the activity layout.
     */
    private View view;

    private TextView detail_title;//标题
    private TextView detail_content;//简介

    /**
     * The two images show the liked and favourited state; dianzan, shoucang and share show the
     * counts, all set from the course response.
     */
    private ImageView dian_pic;
    private ImageView sho_pic;
    private TextView dianzan;
    private TextView shoucang;
    private TextView share;

    private LinearLayout zhuanjia;//点击查看专家
    private RoundedImageView expert_img;//专家头像
    private TextView zjNameTV;//专家名称
    private TextView zjLevelTV;//等级
    private TextView zjscTV;//擅长专业

    /**
     * Sits inside the header of listView, so its height is set explicitly after each load.
     */
    private ListView yp_list;//对应音频列表

    /**
     * Login token sent as the "token" request header. An empty value is treated as not logged in
     * and sends the user to LoginActivity before any like or favourite request.
     */
    String tokenStr = "";

    //网络请求得到的专家信息
    private String exid;
    private String name;
    private String level;
    private String good;
    private String head;
    /**
     * Course title from the course response, passed as the description text when sharing.
     */
    private String names;

    /**
     * Next comment page to request, starting at 1. It only advances when a fetch returns rows, so
     * after an empty page the next load-more asks for the same page again.
     */
    private int page = 1;
    private EditText inputComment;
    private TextView btn_submit;

    /**
     * Built in onCreate and used for the JSON POST actions; the course GET and the comment fetch
     * go through OkHttpClientManager instead.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Share thumbnail, decoded again from the launcher icon each time the share sheet is built.
     */
    private Bitmap bitmap = null;

    /**
     * The "usrInfo" preferences, holding "token" and the user's "id" that is sent as createuser.
     */
    SharedPreferences sPreferences;

    /**
     * Receives the result codes posted from OkHttp callbacks, which run on background threads. The
     * Handler is created while the activity is constructed on the main thread, so its toasts and
     * list resets run there. Failure codes 2, 4, 6, 8 and 22 only toast; the success codes also
     * reload data.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    //评论失败
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;
                // Like, favourite, their cancels and share all reload through initNetwork. That
                // refreshes the icons, flags and counts, and its callback then fetches comment
                // page 1 into the just-cleared list.
                case 1:
                    //点赞成功
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetwork();
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //点赞失败
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    break;
                // After a saved comment only the comments are refetched from page 1; the course
                // header is left as it was. The popup is dismissed only here, so it stays open
                // with its text after a failed save.
                case 11:
                    //评论成功
                    popupWindow.dismiss();
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetworkpl();
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //收藏成功
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetwork();
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    //收藏失败
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    //取消点赞成功
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetwork();
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    //取消点赞失败
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "取消点赞失败", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    //取消收藏成功
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetwork();
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    //取消收藏失败
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    break;
                // A share success reloads silently so the share count updates; no toast is shown
                // for it.
                case 10:
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    //分享成功
                    if (beanList != null || beanList.size() > 0)
                        beanList.clear();
                    page = 1;
                    initNetwork();
                    break;
            }
        }
    };

    /**
     * Rebuilt on every showPopupCommnet call; the comment-success branch of mHandler dismisses
     * whichever popup is current.
     */
    private PopupWindow popupWindow;//输入评论框

    private WeChatShareUtil weChatShareUtil;

    private WebView webView;

    private String focusflag = "0";//是否已经关注专家 开关
    /**
     * Holds the server's likeflag string. "0" means not liked; any other value is sent back as the
     * "id" of the like to cancel in qxdianzan.
     */
    private String likeflag = "0";//是否已经点赞  开关
    /**
     * Same scheme as likeflag: "0" means not favourited, and any other value becomes the "id" sent
     * by qxshoucang.
     */
    private String favflag = "0";//是否已经收藏   开关


    /**
     * Reads the extras, preferences and HTTP client before initView, because initView immediately
     * starts the course request that uses id.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipin_details_activity);
        Log.e("NyjtYinpin", "jiemian");
        weChatShareUtil = WeChatShareUtil.getInstance(NyjtYinpinDetailsActivity.this);
        webView = new WebView(this);
        //获取传来的id
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The page URL handed to the share sheet comes from the launching Intent under this key;
        // it is not built here.
        sharUrl = getIntent().getStringExtra("YinpPinDetail");
        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");

        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes, the most the response cache may use in the app's
        // external cache directory.
        int cacheSize = 10 * 1024 * 1024;
        // These 15 s connect and 20 s read and write timeouts apply only to requests made through
        // mOkHttpClient.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();

        initView();
    }

    /**
     * Wires the title bar and refresh callbacks, inflates the course header, binds the comment
     * adapter to beanList and then starts the first load.
     */
    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("课程详情");

        pinglun_btn = (LinearLayout) findViewById(R.id.pinglun_btn);
        pinglun_btn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.base_refresh);
        // The activity itself handles both pull-to-refresh and load-more.
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);

        // Inflated without a parent because addHeaderView supplies the list's layout parameters.
        view = LayoutInflater.from(this).inflate(R.layout.yinpin_details_header, null);

        zhuanjia = (LinearLayout) view.findViewById(R.id.zhuanjia);
        expert_img = (RoundedImageView) view.findViewById(R.id.expert_img);
        zjNameTV = (TextView) view.findViewById(R.id.zjNameTV);
        zjLevelTV = (TextView) view.findViewById(R.id.zjLevelTV);
        zjscTV = (TextView) view.findViewById(R.id.zjscTV);
        dianzan_linear = (LinearLayout) view.findViewById(R.id.dianzan_linear);
        dianzan_linear.setOnClickListener(this);
        shoucang_linear = (LinearLayout) view.findViewById(R.id.shoucang_linear);
        shoucang_linear.setOnClickListener(this);
        fenxiang_linear = (LinearLayout) view.findViewById(R.id.fenxiang_linear);
        fenxiang_linear.setOnClickListener(this);
        dian_pic = (ImageView) view.findViewById(R.id.dian_pic);
        sho_pic = (ImageView) view.findViewById(R.id.sho_pic);
        yp_list = (ListView) view.findViewById(R.id.yp_list);

        detail_title = (TextView) view.findViewById(R.id.detail_title);
        detail_content = (TextView) view.findViewById(R.id.detail_content);
        dianzan = (TextView) view.findViewById(R.id.dianzan);
        shoucang = (TextView) view.findViewById(R.id.shoucang);
        share = (TextView) view.findViewById(R.id.share);

        // The adapter holds beanList itself, so initNetworkpl can append to that list and then
        // call updata.
        vedioPinglunAdapter = new VedioPinglunAdapter(NyjtYinpinDetailsActivity.this, beanList);
        listView.setAdapter(vedioPinglunAdapter);
        // The header is the first row of listView, so course details and comments scroll together
        // as one list.
        listView.addHeaderView(view);

        initNetwork();
    }

    private LinearLayout dianzan_linear;
    private LinearLayout shoucang_linear;
    private LinearLayout fenxiang_linear;

    /**
     * Lets the video player leave fullscreen first; the activity only goes back if the player did
     * not handle the press.
     */
    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Stops any playing video whenever the screen loses the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    private VedioPinglunAdapter vedioPinglunAdapter;

    /**
     * Waits 1000 ms on the layout's message queue, then restarts from page 1. finishRefresh is
     * called right after the request is queued, so the spinner stops before the new data arrives.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beanList != null || beanList.size() > 0)
                    beanList.clear();
                page = 1;
                initNetwork();
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    /**
     * Fetches whatever page the field currently holds, without clearing, so rows are appended. The
     * indicator again stops as soon as the request is queued.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                initNetworkpl();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }


    /**
     * GETs avcourse/info/{id} and fills the header from the first element of "data". A missing key
     * makes getString throw, which skips the rest of the header. The initNetworkpl call after the
     * catch still runs, so comments load using whatever host was last set.
     */
    private void initNetwork() {
        System.out.println("#######################" + id);

        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "avcourse/info/" + id, NyjtYinpinDetailsActivity.this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonObject1 = jsonObject.getJSONArray("data");
                    // An empty data array leaves the header and host unchanged.
                    if (jsonObject1.length() > 0) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject(0);
                        host = jsonObject2.getString("id");
                        names = jsonObject2.getString("title");
                        JSONArray jsonArray = jsonObject2.getJSONArray("children");
                        List<KcDetailsBean> list = new ArrayList<>();
                        // Each child becomes one KcDetailsBean. All five keys must be present, or
                        // the exception ends the whole header fill here.
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject js = jsonArray.getJSONObject(x);
                            KcDetailsBean kcDetailsBean = new KcDetailsBean();
                            kcDetailsBean.setId(js.getString("id"));
                            kcDetailsBean.setTitle(js.getString("title"));
                            kcDetailsBean.setCreatetime(js.getString("createtime"));
                            kcDetailsBean.setAttachment(js.getString("attachment"));
                            kcDetailsBean.setDuration(js.getString("duration"));
                            list.add(kcDetailsBean);
                        }
                        nyjtYinpinAdpter = new NyjtYinpinAdpter(NyjtYinpinDetailsActivity.this, list);
                        yp_list.setAdapter(nyjtYinpinAdpter);
                        // yp_list is nested in listView's header, so its height is recomputed from
                        // its measured rows after every new adapter; otherwise it would not size
                        // to its content.
                        ListUtil.setListViewHeightBasedOnChildren(yp_list);

                        JSONObject jsonObject3 = jsonObject2.getJSONObject("expert");
                        exid = jsonObject3.getString("id");
                        name = jsonObject3.getString("realname");
                        level = jsonObject3.getString("technicaltitle");
                        good = jsonObject3.getString("professionalfield");
                        head = jsonObject3.getString("headpic");
                        // An empty expert id hides the whole expert card. The avatar URL is the
                        // base URL plus "files/" plus headpic.
                        if (exid != null && !exid.equals("")) {
                            zhuanjia.setVisibility(View.VISIBLE);
                            ImageLoaderUtils.displayBigImage(getString(R.string.http_url_required).toString() + "files/" + head, expert_img);
                            zjNameTV.setText(name);
                            zjLevelTV.setText(level);
                            zjscTV.setText(good);
                        } else {
                            zhuanjia.setVisibility(View.GONE);
                        }
                        focusflag = jsonObject2.getString("focusflag");//是否关注
                        if (jsonObject2.getString("focusflag").equals("0")) {

                        } else {

                        }
                        // The flag is stored as returned so the click handler can choose between
                        // like and cancel, and the icon follows the same test.
                        likeflag = jsonObject2.getString("likeflag");//是否点赞
                        if (jsonObject2.getString("likeflag").equals("0")) {
                            dian_pic.setImageResource(R.drawable.dianzan);
                        } else {
                            dian_pic.setImageResource(R.mipmap.dian_pic);
                        }
                        favflag = jsonObject2.getString("favflag");//是否收藏
                        if (jsonObject2.getString("favflag").equals("0")) {
                            sho_pic.setImageResource(R.drawable.xingxing);
                        } else {
                            sho_pic.setImageResource(R.mipmap.shou_pic);
                        }


                        // Title, description and counts are shown exactly as the server returns
                        // them. Reloading after each action is what keeps the counts current.
                        detail_title.setText(jsonObject2.getString("title"));
                        detail_content.setText(jsonObject2.getString("content"));
                        dianzan.setText(jsonObject2.getString("likecnt"));
                        shoucang.setText(jsonObject2.getString("favcnt"));
                        share.setText(jsonObject2.getString("sharecnt"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try so the comment list loads even if the course JSON fails.
                // This is also why every initNetwork reload refetches the comments.
                initNetworkpl();
            }

            // Request errors are ignored, so the header keeps its previous contents and no comment
            // fetch follows.
            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }


    /**
     * POSTs a form to comment/fetch for the course in host, 50 rows per page, and appends the
     * results to beanList. Callers that want a fresh list clear beanList and set page to 1 first.
     * Example: page is 1 and rows come back, so page becomes 2 and the next load-more asks for
     * page 2.
     */
    private void initNetworkpl() {
        System.out.println("#######################" + id);

        Map<String, String> map = new HashMap<>();
        map.put("host", host);
        // createuser is the saved user id, or an empty string when none is stored.
        map.put("createuser", sPreferences.getString("id", ""));
        map.put("page", "" + page);
        map.put("limit", "50");
        map.put("hosttype", "2");

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "comment/fetch", NyjtYinpinDetailsActivity.this, map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("########################" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // page advances once per non-empty response, not by the row count, so a short
                    // page of 10 rows still moves on to the next page.
                    if (jsonArray.length() > 0) {
                        page++;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        PinglunItemBean pinglunItemBean = new PinglunItemBean();
                        pinglunItemBean.setCreateuser(json.getString("createuser"));
                        pinglunItemBean.setContent(json.getString("content"));
                        pinglunItemBean.setCreatetime(json.getString("createtime"));
                        // Author name and avatar come from the nested userEntity object; optString
                        // gives an empty string for a missing key.
                        JSONObject json1 = json.optJSONObject("userEntity");
                        if (json1 != null) {
                            pinglunItemBean.setName(json1.optString("username"));
                            pinglunItemBean.setHead(json1.optString("headpic"));
                        }
                        beanList.add(pinglunItemBean);
                    }
                    // The adapter is refreshed once after the whole page has been appended.
                    vedioPinglunAdapter.updata(beanList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * Like and favourite first check the cached tokenStr; the request methods they call read the
     * token from preferences again before sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pinglun_btn:
                showPopupCommnet();
                break;
            case R.id.dianzan_linear:
                System.out.println("####################lik"+likeflag);
                if (tokenStr == null || "".equals(tokenStr)) {
                    Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("state", "1");
                    startActivityForResult(intent, 1);
                } else {
                    // likeflag "0" sends a like; any other value sends a cancel for that record.
                    if (likeflag.equals("0")) {//未点赞，点击变为点赞
                        dianzan();
                    } else {//点赞了，点击取消点赞
                        qxdianzan();
                    }
                }
                break;
            case R.id.shoucang_linear:
                System.out.println("####################fav"+favflag);
                if (tokenStr == null || "".equals(tokenStr)) {
                    Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("state", "1");
                    startActivityForResult(intent, 1);
                } else {
                    // favflag "0" adds a favourite; any other value removes that record.
                    if (favflag.equals("0")) {//未收藏，点击变为收藏
                        shoucang();
                    } else {//收藏了，点击变为未收藏
                        qxshoucang();
                    }
                }
                break;
            // Sharing needs no login check here; the share sheet opens for every user.
            case R.id.fenxiang_linear:
                popupWindows();
                break;
        }
    }

    /**
     * Builds a new comment popup at the bottom each time, focuses its EditText and asks for the
     * soft keyboard, so the user can start typing at once.
     */
    @SuppressLint("WrongConstant")
    private void showPopupCommnet() {
        View view = LayoutInflater.from(NyjtYinpinDetailsActivity.this).inflate(R.layout.pinglun_jianpan, null);
        inputComment = (EditText) view.findViewById(R.id.et_discuss);
        btn_submit = (TextView) view.findViewById(R.id.tv_confirm);
        inputComment.setFocusable(true);
        inputComment.setFocusableInTouchMode(true);
        inputComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputComment, 0);

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        // Outside touches dismiss the popup. Returning false lets the touch continue to the normal
        // handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A transparent background drawable is set so the outside-touch settings can dismiss the
        // popup.
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        // The popup is shown against the bottom of the window, and update applies the settings
        // made above.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存评论
                String comment1 = inputComment.getText().toString().trim();
                Log.i("comment1--------", comment1);
                // trim never returns null, so only the empty check matters. Blank input shows a
                // toast and keeps the popup open.
                if (comment1 != null && !"".equals(comment1)) {
                    saveDiscuss(comment1);

                } else {
                    Toast.makeText(NyjtYinpinDetailsActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the comment as JSON with the token header. A "code" of "200" posts 11, and any other
     * code or a network failure posts 22. A body that is not valid JSON posts nothing, so the user
     * sees no toast.
     */
    private void saveDiscuss(String str) {
        Map<String, String> map = new HashMap<>();
        map.put("content", str);
        map.put("host", host);
        map.put("hosttype", "2");
        map.put("createuser", sPreferences.getString("id", ""));
        Log.e("NyjtYinpin", host + "'''''" + sPreferences.getString("id", ""));
        // Gson turns the string map into a flat JSON object whose values are all strings.
        String json = new Gson().toJson(map);
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
        final okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "comment/save")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(22);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and decoded as UTF-8 on OkHttp's thread; all UI work is left to
                // mHandler.
                byte[] b = response.body().bytes();
                String cc = new String(b, "UTF-8");
                LogUtil.log(cc);

                try {
                    JSONObject shortVideoTopBean = null;
                    String status = "";
                    shortVideoTopBean = new JSONObject(cc);
                    status = shortVideoTopBean.getString("code");
                    if (status.equals("200")) {
                        Log.e("NyjtYinpin", "评论成功");
                        mHandler.sendEmptyMessage(11);
                    } else {
                        Log.e("NyjtYinpin", "评论失败");
                        mHandler.sendEmptyMessage(22);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(22);
                }
            }
        });
    }

    /**
     * Reads the token from preferences again, so a login finished since onCreate is seen. Then it
     * posts a like for the course id to like/save. A "200" code posts 1, which reloads; any other
     * code or a failure posts 2.
     */
    private void dianzan() {
        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr == null || "".equals(tokenStr)) {
            Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("host", id);
            map.put("hosttype", "5");
            map.put("liketype", "0");
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            final okhttp3.Request request = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "like/save")
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(2);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    String cc = new String(b, "UTF-8");
                    LogUtil.log(cc);

                    try {
                        JSONObject shortVideoTopBean = null;
                        String status = "";
                        shortVideoTopBean = new JSONObject(cc);
                        status = shortVideoTopBean.getString("code");
                        if (status.equals("200")) {
                            System.out.println("#####################点赞成功");
                            mHandler.sendEmptyMessage(1);
                        } else {
                            System.out.println("#####################点赞失败");
                            mHandler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same endpoint as dianzan with liketype "1" and likeflag sent as the record id. For example,
     * a course response with likeflag "37" makes this send id "37". Success posts 5 and reloads;
     * anything else posts 6.
     */
    private void qxdianzan() {
        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr == null || "".equals(tokenStr)) {
            Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("host", id);
            map.put("id", likeflag);
            map.put("hosttype", "5");
            map.put("liketype", "1");
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            final okhttp3.Request request = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "like/save")
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(6);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    String cc = new String(b, "UTF-8");
                    LogUtil.log(cc);

                    try {
                        JSONObject shortVideoTopBean = null;
                        String status = "";
                        shortVideoTopBean = new JSONObject(cc);
                        status = shortVideoTopBean.getString("code");
                        if (status.equals("200")) {
                            System.out.println("#####################取消点赞成功");
                            mHandler.sendEmptyMessage(5);
                        } else {
                            System.out.println("#####################取消点赞失败");
                            mHandler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts a favourite for the course id to fav/save. A "200" code posts 3, which reloads and
     * turns favflag non-zero; anything else posts 4.
     */
    private void shoucang() {
        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr == null || "".equals(tokenStr)) {
            Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        } else {
            Map<String, String> map1 = new HashMap<>();
            map1.put("host", id);
            map1.put("favtype", "5");
            String json1 = new Gson().toJson(map1);
            RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
            final okhttp3.Request request1 = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "fav/save")
                    .post(formBody1)
                    .build();
            Call call1 = mOkHttpClient.newCall(request1);
            call1.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(4);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    String cc = new String(b, "UTF-8");
                    LogUtil.log(cc);

                    try {
                        JSONObject shortVideoTopBean = null;
                        String status = "";
                        shortVideoTopBean = new JSONObject(cc);
                        status = shortVideoTopBean.getString("code");
                        if (status.equals("200")) {
                            System.out.println("#####################收藏成功");
                            mHandler.sendEmptyMessage(3);
                        } else {
                            System.out.println("#####################收藏失败");
                            mHandler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same endpoint as shoucang, adding status "9" and favflag as the record id. Success posts 7
     * and reloads, after which favflag should read "0" again; anything else posts 8.
     */
    private void qxshoucang() {
        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr == null || "".equals(tokenStr)) {
            Intent intent = new Intent(NyjtYinpinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        } else {
            Map<String, String> map1 = new HashMap<>();
            map1.put("host", id);
            map1.put("favtype", "5");
            map1.put("status", "9");
            map1.put("id", favflag);
            String json1 = new Gson().toJson(map1);
            RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
            final okhttp3.Request request1 = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "fav/save")
                    .post(formBody1)
                    .build();
            Call call1 = mOkHttpClient.newCall(request1);
            call1.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.sendEmptyMessage(8);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] b = response.body().bytes();
                    String cc = new String(b, "UTF-8");
                    LogUtil.log(cc);

                    try {
                        JSONObject shortVideoTopBean = null;
                        String status = "";
                        shortVideoTopBean = new JSONObject(cc);
                        status = shortVideoTopBean.getString("code");
                        if (status.equals("200")) {
                            System.out.println("#####################取消收藏成功");
                            mHandler.sendEmptyMessage(7);
                        } else {
                            System.out.println("#####################取消收藏失败");
                            mHandler.sendEmptyMessage(8);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Page URL passed to shareUrl for both share targets.
     */
    private String sharUrl = "";

    /**
     * Records a share on the server once a share target has been tapped and shareUrl reported
     * success. Only a "200" code posts a message (9); other codes post nothing.
     */
    private void share(boolean result) {
        System.out.println("############################" + result);
        if (!result) {
            return;
        }
        Map<String, String> map1 = new HashMap<>();
        map1.put("host", id);
        map1.put("sharetype", "5");
        map1.put("status", "9");
        // createuser is sent empty, so the token header is the only user identity in this request.
        map1.put("createuser", "");
        String json1 = new Gson().toJson(map1);
        RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
        final okhttp3.Request request1 = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "share/save")
                .post(formBody1)
                .build();
        Call call1 = mOkHttpClient.newCall(request1);
        call1.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                String cc = new String(b, "UTF-8");
                LogUtil.log(cc);

                try {
                    JSONObject shortVideoTopBean = null;
                    String status = "";
                    shortVideoTopBean = new JSONObject(cc);
                    status = shortVideoTopBean.getString("code");
                    if (status.equals("200")) {
                        mHandler.sendEmptyMessage(9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The back key finishes the activity directly and returns false without calling super; every
     * other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键直接关闭页面
            this.finish();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }


    private PopupWindow sharePW;//从底部弹出popupwindow

    /**
     * Toggles the share sheet. Tapping while it is showing closes it; otherwise a new sheet is
     * inflated, wired and shown at the bottom of the refresh layout.
     */
    private void popupWindows() {
        if (sharePW != null && sharePW.isShowing()) {
            sharePW.dismiss();
        } else {
            shareView = getLayoutInflater().inflate(R.layout.pop_shareview, null);
            // Decoded before either target is tapped, so the same thumbnail is ready for both.
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            ImageView sharePYImage = (ImageView) shareView.findViewById(R.id.sharePYImage);
            sharePYImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both targets send the same URL, title text, thumbnail and course title; only
                    // the last argument, 0 here and 1 below, differs. The sheet closes after
                    // shareUrl returns and the share request is queued.
                    boolean result=weChatShareUtil.shareUrl(sharUrl, "禾苗课堂", bitmap, names, 0);
                    share(result);
                    sharePW.dismiss();
                }
            });

            ImageView sharePYQImage = (ImageView) shareView.findViewById(R.id.sharePYQImage);
            sharePYQImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean result=weChatShareUtil.shareUrl(sharUrl, "禾苗课堂", bitmap, names, 1);
                    share(result);
                    sharePW.dismiss();
                }
            });

            //创建并显示popWindow
            sharePW = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 as an ARGB int is opaque white, so the sheet has a solid background, and the
            // outside-touch setting works.
            ColorDrawable cd = new ColorDrawable(-1);
            sharePW.setBackgroundDrawable(cd);
            sharePW.update();
            sharePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePW.setTouchable(true);
            sharePW.setOutsideTouchable(true);
            sharePW.setFocusable(true);
            sharePW.showAtLocation((View) findViewById(R.id.base_refresh), Gravity.BOTTOM, 0, 0);

            // Outside touches dismiss the sheet and are consumed, while the comment popup passes
            // them on.
            sharePW.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        sharePW.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            TextView cancelBtn = (TextView) shareView.findViewById(R.id.cancelBtn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a second dismiss if the sheet has already closed.
                    if (sharePW != null && sharePW.isShowing()) {
                        sharePW.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Request code 1 is used by every login redirect in this screen. Result code 2 is treated as a
     * successful login: the token is reloaded and the course and comments are fetched again from
     * page 1, so the like and favourite flags match the new user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 2) {
                tokenStr = sPreferences.getString("token", "");
                System.out.println("##########################");
                if (beanList != null || beanList.size() > 0)
                    beanList.clear();
                page = 1;
                initNetwork();
            }
        }
    }

    /**
     * Downloads the whole resource at s into memory and decodes it as one bitmap. It blocks on
     * network I/O, so on Android it must run off the main thread. It returns null when the URL is
     * malformed, the download throws an IOException, or BitmapFactory cannot decode the bytes.
     */
    public static Bitmap GetLocalOrNetBitmap(String s) {
        {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                // 第一步
                in = new BufferedInputStream(new URL(s).openStream(), 1024);
                final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

                // 第二步
                OutputStream out = new BufferedOutputStream(dataStream, 1024);

                // 第三步，把输入流复制到输出流
                copy(in, out);

                // Flushing moves the bytes still held in the 1024-byte buffer into dataStream;
                // without it the end of the image would be missing from the array.
                out.flush();

                // 第四步，将out转换成byte[]
                byte[] data = dataStream.toByteArray();

                // 第五步，将data转换成bitmap
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read.
     * Example: a 2,500-byte stream is written as 1024, 1024 and then 452 bytes.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
}
