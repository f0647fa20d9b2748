/*
 * Shows a course or audio detail page in a WebView and lets the page's script call back into the
 * app through a bridge object for like, favourite, comment, share and all-comments actions.
 * onCreate reads an item bean from the intent and keeps its page url and id in fields. Every
 * bridge call and the share counter later post that id to the server together with the saved login
 * token. Bridge methods that return a result block their calling thread on a latch until the
 * OkHttp callback sets a state flag. Work that touches the WebView or dialogs moves to the main
 * thread through runOnUiThread, post or the message handler, and a broadcast or a finished share
 * reloads the page.
 */
package com.tt.love_agriculture.yxanv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.NyjtItemBean;
import com.tt.love_agriculture.bean.NyjtzcBean;
import com.tt.love_agriculture.wxapi.WeChatShareUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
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

/**
 * 音频和课程详情页面
 */

public class YpDetailsActivity extends AppCompatActivity {

    private RelativeLayout backBtn;
    private WebView mWebView;
    private Intent intent;
    private TextView titleTv;
    /**
     * Page address. It stays empty if num is neither 0 nor 1 or the intent has no bean, and the
     * receiver later appends the token to it.
     */
    private String url = "";
    private String title = "";
    /**
     * Selects which bean type the launching intent carries: 0 reads a NyjtItemBean, 1 reads a
     * NyjtzcBean.DataBean, and any other value reads no bean at all.
     */
    private int num = 0;
    private NyjtItemBean goodsParam;//通过intent传过来的实体
    private NyjtzcBean.DataBean goodsParams;//通过intent传过来的实体
    private PopupWindow sharePW;
    private View shareView;
    private OkHttpClient mOkHttpClient;
    private WebViewReceiver receiver;
    private WeChatShareUtil weChatShareUtil;
    private MyPhoneCallListener phoneCallListener;

    /**
     * Item id sent as host in every like, favourite, comment and share request; it stays empty
     * until a bean is read.
     */
    private String id = "";

    /**
     * Login token. Each request re-reads it from the usrInfo preferences instead of keeping the
     * first value.
     */
    private String tokenStr;

    /**
     * Title extra of the intent, used as share text; getStringExtra gives null when the extra is
     * absent.
     */
    private String titles;

    /**
     * Reload flag: normally 1. A share tap sets it to 100 so that the next onPause or onResume
     * reloads the page and sets it back to 1.
     */
    private int fenxiang = 1;
    SharedPreferences sPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yinpin_details_activity);

        //电话状态的监听
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 监听来电
        phoneCallListener = new MyPhoneCallListener();
        // The listener stays registered until onDestroy removes it with LISTEN_NONE, and it pushes
        // incoming-call state into the page.
        tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        weChatShareUtil = WeChatShareUtil.getInstance(this);

        //step1：获取OkHttpClient对象
        File sdcache = getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is the fallback.
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10485760 bytes, the most disk space the OkHttp response cache may
        // use.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        // All bridge calls and the share counter use this one client. Its timeouts decide when
        // onFailure fires and releases a waiting bridge thread.
        mOkHttpClient = builder.build();

        intent = this.getIntent();
        num = intent.getIntExtra("num", 0);
        // Both branches read the same extra key but cast to different bean types, so num must
        // match the bean the caller put in.
        if (num == 0) {
            goodsParam = (NyjtItemBean) intent.getSerializableExtra("YinpPinDetail");
            if (goodsParam != null) {
                url = goodsParam.urlStr;
                title = "课程详情";
                id = goodsParam.id;
            }
        } else if (num == 1) {
            goodsParams = (NyjtzcBean.DataBean) intent.getSerializableExtra("YinpPinDetail");
            if (goodsParams != null) {
                url = goodsParams.urlStr;
                title = "课程详情";
                id = goodsParams.getId();
            }
        }
        titles = intent.getStringExtra("title");

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleTv = findViewById(R.id.title_tv);
        // The header shows the fixed detail title set above, or stays blank if no bean was read.
        titleTv.setText(title);

        mWebView = findViewById(R.id.yp_webview);
        // The bridge object is attached inside webview(), so the page can call yxan only after
        // this point.
        webview(url);

        receiver = new WebViewReceiver();
        IntentFilter filter = new IntentFilter("webview");
        // Listens for broadcasts with the action "webview"; each one triggers a delayed reload
        // with the token appended. onDestroy unregisters it.
        registerReceiver(receiver, filter);
    }

    /**
     * Starts loading url, then sets up settings, the bridge and the clients on the same WebView.
     * onPause, onResume and the receiver call it again, and each call adds a new JsInteration
     * under the name yxan.
     */
    private void webview(String url) {
        mWebView.loadUrl(url);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches the annotated JsInteration methods as yxan.Like(), yxan.Share() and
        // so on. Only methods marked @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JsInteration(), "yxan");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        //覆盖，使其页面在应用程序内部展示
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Bridge object the page calls. Each result flag is a field, so a call whose reply cannot be
     * parsed returns the value left by the previous call of the same kind.
     */
    public class JsInteration {

        /**
         * Flags start false. The OkHttp callback thread writes each one, and the bridge thread
         * reads it only after the latch opens, which orders the write before the read.
         */
        boolean LikeState = false;
        boolean CancelLikeState = false;
        boolean FavState = false;
        boolean CancelFavState = false;

        /**
         * Bridge methods run on the page's bridge thread, so they can wait for the reply and
         * return this request's result.
         */
        private void await(CountDownLatch latch) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The caller then returns whatever the state flag
                // held, without having waited for the reply.
                Thread.currentThread().interrupt();
            }
        }

        /**
         * 点赞
         */
        @JavascriptInterface
        public boolean Like() {
            System.out.println("###########################点赞");
            // The token is read fresh, so a login finished since the last call is picked up.
            sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
            tokenStr = sPreferences.getString("token", "");
            // Without a token no request is sent. The login screen opens with state "1" under
            // request code 1, and the method returns LikeState unchanged without waiting.
            if (tokenStr != null && !"".equals(tokenStr)) {
                Map<String, String> map = new HashMap<>();
                map.put("host", id);
                // liketype "0" marks this post; CancelLike posts to the same like/save endpoint
                // with liketype "1" and an extra id.
                map.put("hosttype", "5");
                map.put("liketype", "0");
                String json = new Gson().toJson(map);
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                Request request = new Request.Builder()
                        .addHeader("token", tokenStr)
                        .url(getString(R.string.http_url_required).toString() + "like/save")
                        .post(formBody)
                        .build();
                Call call = mOkHttpClient.newCall(request);
                // The latch has a count of 1. Exactly one of onFailure or onResponse opens it,
                // which lets the bridge thread continue.
                final CountDownLatch latch = new CountDownLatch(1);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LikeState = false;
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            byte[] b = response
                                    .body().bytes();
                            // The body is decoded as UTF-8 and must be a JSON object with a code
                            // field.
                            String info = new String(b, "UTF-8");
                            LogUtil.log(info);
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                // Only code "200" counts as success: {"code":"200"} sets true and
                                // {"code":"500"} sets false. getString also turns a numeric 200
                                // into "200".
                                if (jsonObject.getString("code").equals("200")) {
                                    LikeState = true;
                                } else {
                                    LikeState = false;
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON, or has no code, leaves LikeState as it
                                // was; the finally block still releases the latch.
                                e.printStackTrace();
                            }
                        } finally {
                            // Counting down in finally keeps the bridge thread from waiting
                            // forever when reading the body throws.
                            latch.countDown();
                        }
                    }
                });
                // Blocks the page's bridge thread, not the main thread, until the reply has been
                // handled.
                await(latch);
            } else {
                Intent intent = new Intent(YpDetailsActivity.this, LoginActivity.class);
                intent.putExtra("state", "1");
                startActivityForResult(intent, 1);
            }

            return LikeState;
        }

        /**
         * 取消点赞
         *
         * @param likeflag
         */
        @JavascriptInterface
        public boolean CancelLike(String likeflag) {
            sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
            tokenStr = sPreferences.getString("token", "");
            Log.e("YpDetailsActivity", likeflag);
            System.out.println("###########################取消点赞");
            if (tokenStr != null && !"".equals(tokenStr)) {
                Map<String, String> map = new HashMap<>();
                map.put("host", id);
                // likeflag comes from the page and goes out unchanged as id; liketype "1" below
                // tells this post apart from a Like post.
                map.put("id", likeflag);
                map.put("hosttype", "5");
                map.put("liketype", "1");
                String json = new Gson().toJson(map);
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                Request request = new Request.Builder()
                        .addHeader("token", tokenStr)
                        .url(getString(R.string.http_url_required).toString() + "like/save")
                        .post(formBody)
                        .build();
                Call call = mOkHttpClient.newCall(request);
                final CountDownLatch latch = new CountDownLatch(1);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        CancelLikeState = false;
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            byte[] b = response
                                    .body().bytes();
                            String info = new String(b, "UTF-8");
                            LogUtil.log(info);
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.getString("code").equals("200")) {
                                    System.out.println("#####################取消点赞成功");
                                    CancelLikeState = true;
                                } else {
                                    CancelLikeState = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                // Same wait as in Like; the result reaches the page only after the callback sets
                // CancelLikeState.
                await(latch);
            } else {
                Intent intent = new Intent(YpDetailsActivity.this, LoginActivity.class);
                intent.putExtra("state", "1");
                startActivityForResult(intent, 1);
            }

            // Returns false on first use unless a code 200 reply arrived. After that, a reply that
            // fails to parse returns the last result.
            return CancelLikeState;
        }

        /**
         * 收藏
         */
        @JavascriptInterface
        public boolean Fav() {
            sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
            tokenStr = sPreferences.getString("token", "");
            if (tokenStr != null && !"".equals(tokenStr)) {
                Map<String, String> map1 = new HashMap<>();
                map1.put("host", id);
                // favtype "5" here matches the hosttype "5" used for likes. CancelFav sends the
                // same pair plus status "9" to the same fav/save endpoint.
                map1.put("favtype", "5");
                String json1 = new Gson().toJson(map1);
                RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
                Request request1 = new Request.Builder()
                        .addHeader("token", tokenStr)
                        .url(getString(R.string.http_url_required).toString() + "fav/save")
                        .post(formBody1)
                        .build();
                Call call1 = mOkHttpClient.newCall(request1);
                // Same one-shot latch as in Like, released by whichever callback runs.
                final CountDownLatch latch = new CountDownLatch(1);
                call1.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        FavState = false;
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            byte[] b = response
                                    .body().bytes();
                            String info = new String(b, "UTF-8");
                            LogUtil.log(info);
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.getString("code").equals("200")) {
                                    FavState = true;
                                } else {
                                    FavState = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                await(latch);
            } else {
                Intent intent = new Intent(YpDetailsActivity.this, LoginActivity.class);
                intent.putExtra("state", "1");
                startActivityForResult(intent, 1);
            }

            return FavState;
        }

        /**
         * 取消收藏
         *
         * @param favflag
         */
        @JavascriptInterface
        public boolean CancelFav(String favflag) {
            sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
            tokenStr = sPreferences.getString("token", "");
            System.out.println("###########################取消收藏");
            if (tokenStr != null && !"".equals(tokenStr)) {
                Map<String, String> map1 = new HashMap<>();
                map1.put("host", id);
                map1.put("favtype", "5");
                // status "9" is the only field that separates this post from a Fav post.
                map1.put("status", "9");
                String json1 = new Gson().toJson(map1);
                RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
                Request request1 = new Request.Builder()
                        .addHeader("token", tokenStr)
                        .url(getString(R.string.http_url_required).toString() + "fav/save")
                        .post(formBody1)
                        .build();
                Call call1 = mOkHttpClient.newCall(request1);
                final CountDownLatch latch = new CountDownLatch(1);
                call1.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        CancelFavState = false;
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            byte[] b = response
                                    .body().bytes();
                            String info = new String(b, "UTF-8");
                            LogUtil.log(info);
                            try {
                                JSONObject jsonObject = new JSONObject(info);
                                if (jsonObject.getString("code").equals("200")) {
                                    CancelFavState = true;
                                } else {
                                    CancelFavState = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                await(latch);
            } else {
                Intent intent = new Intent(YpDetailsActivity.this, LoginActivity.class);
                intent.putExtra("state", "1");
                startActivityForResult(intent, 1);
            }

            // Like the other flags, this keeps its last value when a reply cannot be parsed or no
            // token was found.
            return CancelFavState;
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void Share() {
            System.out.println("################分享");
            // Share is void and does not wait. Building and showing the popup must happen on the
            // main thread, so the call is posted there from the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupWindows();
                }
            });
        }

        /**
         * 评论
         */
        @JavascriptInterface
        public void Evaluate(String params) {
            sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
            tokenStr = sPreferences.getString("token", "");
            System.out.println("################评论");
            if (tokenStr != null && !"".equals(tokenStr)) {
                Map<String, String> map = new HashMap<>();
                // params is the comment text from the page and is sent unchanged as content.
                map.put("content", params);
                map.put("host", id);
                // Comments use hosttype "1", where likes use "5".
                map.put("hosttype", "1");
                String json = new Gson().toJson(map);
                RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
                Request request = new Request.Builder()
                        .addHeader("token", tokenStr)
                        .url(getString(R.string.http_url_required).toString() + "comment/save")
                        .post(formBody)
                        .build();
                Call call = mOkHttpClient.newCall(request);
                // Unlike the like and favourite calls, this one is not awaited. Evaluate returns
                // at once, and the outcome appears later as a toast.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Toasts must be shown on the main thread, but this callback runs on an
                        // OkHttp thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(YpDetailsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The server reports a refused comment inside an HTTP 200 reply too.
                        final boolean success = ZxCommentActivity.saved(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(YpDetailsActivity.this, success ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            } else {
                // Same login redirect as the other bridge methods; nothing is posted.
                Intent intent = new Intent(YpDetailsActivity.this, LoginActivity.class);
                intent.putExtra("state", "1");
                startActivityForResult(intent, 1);
            }
        }

        /**
         * 跳转到所有评论
         */
        @JavascriptInterface
        public void OnAllEvaluate() {
            // The bridge thread must not touch the WebView, so message 0 hands the all-comments
            // load to mHandler on the main thread.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument constructor runs during field setup on the main thread, so messages run on
     * the main looper. Only what == 0 is handled here; messages 4 and 9 from sharenum pass
     * straight to the default dispatch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what != 0) {
                super.dispatchMessage(msg);
                return;
            }
            SharedPreferences sp = getSharedPreferences("usrInfo", MODE_PRIVATE);
            String tokenStr = sp.getString("token", "");
            // A missing token only shows a toast; the all-comments page still loads with an empty
            // token.
            if (TextUtils.isEmpty(tokenStr)) {
                ToastUtil.showToast(YpDetailsActivity.this, "用户未登录");
            }
            // num picks which bean supplies the id. For example, id 42 and token abc give
            // allPinglun.html?id=42&token=abc after the h5_url prefix.
            if (num == 0) {
                mWebView.loadUrl(getString(R.string.h5_url) + "allPinglun.html?id=" + goodsParam.id + "&token=" + tokenStr);
            } else if (num == 1) {
                mWebView.loadUrl(getString(R.string.h5_url) + "allPinglun.html?id=" + goodsParams.getId() + "&token=" + tokenStr);
            }
            // The default dispatch still runs for message 0 after the page load is started.
            super.dispatchMessage(msg);
        }
    };

    /**
     * 更新分享数量接口
     */
    private void sharenum(boolean result) {
        System.out.println("############################" + result);
        // result is the share helper's return value; false skips the server count entirely.
        if (!result) {
            return;
        }

        sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // There is no login check here, so the token header is sent even when it is empty.
        tokenStr = sPreferences.getString("token", "");

        Map<String, String> map1 = new HashMap<>();
        map1.put("host", id);
        map1.put("sharetype", "5");
        map1.put("status", "9");
        map1.put("createuser", "");
        String json1 = new Gson().toJson(map1);
        RequestBody formBody1 = RequestBody.create(MediaType.parse("application/json"), json1);
        Request request1 = new Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "share/save")
                .post(formBody1)
                .build();
        Call call1 = mOkHttpClient.newCall(request1);
        // Not awaited. The outcome reaches mHandler only as message 4 on failure or 9 on code 200,
        // and a body that is not JSON is just logged.
        call1.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                YpDetailsActivity.this.mHandler.sendEmptyMessage(4);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // No finally block is used here because no thread waits on this callback.
                byte[] b = response
                        .body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    if (jsonObject.getString("code").equals("200")) {
                        YpDetailsActivity.this.mHandler.sendEmptyMessage(9);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分享
     */
    private void popupWindows() {

        // A call while the popup is showing closes it, so a second Share call toggles it off.
        if (sharePW != null && sharePW.isShowing()) {
            sharePW.dismiss();
            return;
        }
        // Each opening builds a new view and popup, so the listeners below always refer to the
        // latest sharePW.
        shareView = getLayoutInflater().inflate(R.layout.pop_shareview, null);
        ImageView sharePYImage = (ImageView) shareView.findViewById(R.id.sharePYImage);
        sharePYImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享给微信好友
                boolean result = weChatShareUtil.shareUrl(url, "亿心爱农", BitmapFactory.decodeResource(YpDetailsActivity.this.getResources(), R.mipmap.ic_launcher), titles, 0);
                // The share is counted on the server only when shareUrl returned true.
                sharenum(result);
                // Marks the page for reload on the next onPause or onResume.
                fenxiang = 100;
                sharePW.dismiss();
            }
        });
        ImageView sharePYQImage = (ImageView) shareView.findViewById(R.id.sharePYQImage);
        sharePYQImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享到朋友圈
                boolean result = weChatShareUtil.shareUrl(url, titles, BitmapFactory.decodeResource(YpDetailsActivity.this.getResources(), R.mipmap.ic_launcher), titles, 1);
                sharenum(result);
                fenxiang = 100;
                sharePW.dismiss();
            }
        });

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容视图
        // 参数2：width PopupWindow 的宽度
        // 参数3：height PopupWindow 的高度
        sharePW = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置白色背景，不然无法实现点击弹窗外，弹窗消失
        ColorDrawable cd = new ColorDrawable(0xffffffff);
        sharePW.setBackgroundDrawable(cd);

        sharePW.update();
        sharePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        sharePW.setTouchable(true);
        // Outside touches reach the popup only when it is outside-touchable and has a background,
        // and the interceptor below relies on that.
        sharePW.setOutsideTouchable(true);
        sharePW.setFocusable(true);
        // 显示在页面底部
        sharePW.showAtLocation((View) findViewById(R.id.yp_webview), Gravity.BOTTOM, 0, 0);

        // An ACTION_OUTSIDE event dismisses the popup and is consumed; all other events go on to
        // normal handling.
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
                // The check is needed because an outside touch may already have closed the popup.
                if (sharePW != null && sharePW.isShowing()) {
                    sharePW.dismiss();
                }
            }
        });
    }

    /**
     * 监听来电状态
     */
    public class MyPhoneCallListener extends PhoneStateListener {
        @JavascriptInterface
        public void onCallStateChanged(int state, final String incomingNumber) {

            // Each branch posts to the WebView, so the page is touched only on its UI thread.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  // 无任何状态
                    // The idle case posts an empty runnable, so the page is not told when a call
                    // ends.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 来电

                    // On ringing, this calls the page's global callIng() function; if the page
                    // defines none, the script call fails inside the page only.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            //通知页面
                            mWebView.loadUrl("javascript:callIng()");
                        }
                    });
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whichever of onPause or onResume runs first after a share tap reloads the page.
        // Resetting fenxiang to 1 stops the other one from reloading again.
        if (fenxiang == 100) {
            webview(url);
            fenxiang = 1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same check as onPause; reloads only if a share tap has not been handled yet.
        if (fenxiang == 100) {
            webview(url);
            fenxiang = 1;
        }
    }

    //广播
    class WebViewReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so the pause happens on a new thread and only the
            // reload is posted back with runOnUiThread.
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        // Waits 5000 ms, and the token is read only after this pause.
                        Thread.sleep(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sPreferences = getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
                                tokenStr = sPreferences.getString("token", "");
                                // The token is joined to the stored url and saved back, so later
                                // reloads and shares use the longer address. For example,
                                // page?token= with token abc becomes page?token=abc.
                                url = url + tokenStr;
                                webview(url);
                            }
                        });
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the reload is skipped.
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Undoes the listen call from onCreate, so call events stop reaching the page's WebView
        // after it is destroyed.
        tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        // resumeTimers applies to every WebView in the process, not just this one.
        mWebView.resumeTimers();
        mWebView.destroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

}
