/*
 * Shows one video course with its comments. onCreate reads the course id and optional expert
 * details from the launching Intent and the login token from the "usrInfo" preferences, builds an
 * OkHttp client with a disk cache, and initView inflates a list header holding the player,
 * counters and action buttons. initNetwork fetches the course info, fills the header and the like
 * and favourite flags, then always chains to initNetworkpl, which posts for one page of comments
 * and appends them to beanList. Like, favourite, share and comment submissions are enqueued on
 * mOkHttpClient and report back only by sending integer codes to mHandler, which shows a toast
 * and, on success, clears the list, resets page to 1 and reloads. Actions that need a token open
 * LoginActivity with request code 1, and onActivityResult reloads when it comes back with result
 * code 2.
 */
package com.tt.love_agriculture.yxanv2.shipin;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.bean.PinglunItemBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.wxapi.WeChatShareUtil;
import com.tt.love_agriculture.yxanv2.refreshlayout.SmartRefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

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

public class ShipinDetailsActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadmoreListener {
    /**
     * Course id taken from the "id" field of the info response, not from the Intent. It is sent as
     * "host" when fetching and saving comments, and stays empty until the first info response has
     * been parsed.
     */
    private String host = "";
    private RelativeLayout backBtn;
    private TextView titleTv;
    private WebView webView;
    /**
     * Replaced by the course "playurl" once the info response arrives; passed as the link when
     * sharing.
     */
    private String urlStr = "www.baidu.com";
    /**
     * List header inflated in initView; because it is added with addHeaderView it scrolls together
     * with the comment rows.
     */
    private View view;
    private SmartRefreshLayout smartRefreshLayout;
    private ListView listView;
    /**
     * The one comment list for this screen: the adapter is built on this same instance,
     * initNetworkpl appends to it, and every full reload clears it first.
     */
    private List<PinglunItemBean> beanList = new ArrayList<>();
    /**
     * Refreshed through updata(beanList) after each page of comments is appended.
     */
    private VedioPinglunAdapter vedioPinglunAdapter;

    // 点赞
    private LinearLayout dianzan_linear;

    // 分享
    private LinearLayout fenxiang_linear;

    // 收藏
    private LinearLayout shoucang_linear;

    // 评论
    private LinearLayout pinglun_btn;

    // 视频

    private JCVideoPlayerStandard jcVideoPlayerStandard;
    // 详情
    private TextView detail_title;
    private TextView detail_content;
    // 点赞
    private ImageView dian_pic;
    private TextView dianzan;
    // 收藏
    private ImageView sho_pic;
    private TextView shoucang;
    // 分享
    private TextView share;

    // 评论输入框的popupWindow
    private PopupWindow popupWindow;
    // 评论内容
    private EditText inputComment;
    /**
     * Submit button of the comment popup; a new instance replaces this one on every
     * showPopupCommnet call.
     */
    private TextView btn_submit;
    /**
     * Login token; empty means logged out. Cached here for the click checks in onClick and the
     * share request, and re-read from preferences by the like and favourite methods and after a
     * login result.
     */
    String tokenStr = "";
    /**
     * Built once in onCreate and used for every POST that carries the token header; the info and
     * comment reads go through OkHttpClientManager instead.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Next comment page to request, starting at 1. It only advances when a response returns at
     * least one comment, so after two non-empty loads it is 3, and an empty page is asked for
     * again on the next load-more.
     */
    private int page = 1;

    // 传过来的id
    private String id;

    // 传过来的专家id
    private String exid;

    /**
     * Shared "usrInfo" preferences; the keys read are "token" and "id".
     */
    SharedPreferences sPreferences;

    /**
     * Share helper obtained in onCreate and used by both share buttons in popupWindows.
     */
    private WeChatShareUtil weChatShareUtil;

    /**
     * 120x100 scaled copy of bitmaps, made again each time the share popup opens and passed to
     * shareUrl.
     */
    private Bitmap bitmap = null;
    /**
     * Full cover image downloaded by a background thread after each info response; it keeps its
     * earlier value, null on the first load, until that thread finishes.
     */
    private Bitmap bitmaps = null;

    // 专家！
    private LinearLayout zhuanjia;
    /**
     * Expert views; they are looked up only when exid is non-empty, otherwise they stay null.
     */
    private RoundedImageView expert_img;
    private TextView zjNameTV, zjLevelTV, zjscTV;
    /**
     * Expert picture path, name, level and speciality, all copied from the launching Intent.
     */
    private String head, name, level, good;

    /**
     * Course title from the info response, used as the share title.
     */
    private String names;
    // 点赞状态的判断(点赞或取消点赞id)(0是点赞,否则就id和1取消点赞)
    private String likeflag = "0";
    // 收藏状态的判断(收藏或取消收藏id)(0是收藏,否则就id和1取消收藏)
    private String favflag = "0";
    // 关注状态的判断
    private String focusflag = "0";

    /**
     * Handler created on the activity's thread, so these cases run on the main thread even though
     * the OkHttp callbacks post from their own threads. Codes 1, 3, 5, 7 and 9 are successes that
     * reload everything through initNetwork, so the flags, icons and counters change too; 2, 4, 6,
     * 8, 10 and 22 only show a failure toast; 11 reloads comments only. For example a like success
     * sends 1: the list is cleared, page becomes 1, the info is fetched again, likeflag turns into
     * the record id and the icon switches.
     */
    Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Codes come only from sendEmptyMessage calls in this class; any other code falls
            // through the switch and does nothing.
            switch (msg.what) {
                case 1:
                    // beanList is assigned once at its declaration and never set to null, so this
                    // test always passes and the list is always cleared before reloading.
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    // Reset so that the comment fetch chained after the info request starts again
                    // from the first page.
                    page = 1;
                    // initNetwork instead of initNetworkpl, because a like or favourite change
                    // also changes the header counts and flags; comments are reloaded at the end
                    // of its response handler.
                    initNetwork();
                    Toast.makeText(ShipinDetailsActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(ShipinDetailsActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    page = 1;
                    initNetwork();
                    Toast.makeText(ShipinDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(ShipinDetailsActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // 点赞=>取消点赞
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    page = 1;
                    initNetwork();
                    Toast.makeText(ShipinDetailsActivity.this, "取消点赞成功", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(ShipinDetailsActivity.this, "取消点赞失败", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    // 收藏=>取消收藏
                    page = 1;
                    initNetwork();
                    Toast.makeText(ShipinDetailsActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(ShipinDetailsActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(ShipinDetailsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    break;
                // Sent only by share() when the server answers code "200"; it reloads quietly so
                // the share count updates, with no toast.
                case 9:
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    page = 1;
                    initNetwork();
                    break;
                case 11:
                    // popupWindow is set by showPopupCommnet, and code 11 is sent only by
                    // saveDiscuss, which is called only from that popup's submit button.
                    popupWindow.dismiss();
                    if (beanList != null || beanList.size() > 0) {
                        beanList.clear();
                    }
                    page = 1;
                    // A new comment leaves the header unchanged, so only the comment pages are
                    // fetched again.
                    initNetworkpl();
                    Toast.makeText(ShipinDetailsActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    break;
                case 22:
                    Toast.makeText(ShipinDetailsActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipin_details_activity);
        // Share helper; it needs this Context, so it is fetched here rather than at field
        // initialisation.
        weChatShareUtil = WeChatShareUtil.getInstance(this);

        webView = new WebView(ShipinDetailsActivity.this);

        // 从上一个页面传过来的id
        id = getIntent().getStringExtra("id");
        // Expert extras may be absent; initView shows the expert block only when exid is
        // non-empty.
        exid = getIntent().getStringExtra("exid");
        head = getIntent().getStringExtra("head");
        name = getIntent().getStringExtra("name");
        level = getIntent().getStringExtra("level");
        good = getIntent().getStringExtra("good");

        // Same file and keys that dianzan, qxdianzan, shoucang, qxshoucang and onActivityResult
        // read again later.
        sPreferences = getSharedPreferences("usrInfo", ShipinDetailsActivity.this.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");

        //进行网络请求
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        // Connect timeout 15 s, write and read timeouts 20 s; the cache directory is the app's
        // external cache directory.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();

        // Must run after the extras are read, since initView checks exid and initNetwork builds
        // its URL from id.
        initView();

    }

    /**
     * Looks up views, wires listeners, fills the optional expert block, attaches the adapter and
     * header, and starts the first load.
     */
    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("视频课程详情");

        pinglun_btn = (LinearLayout) findViewById(R.id.pinglun_btn);
        pinglun_btn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.base_refresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        // Inflated with no parent, so the header's views are found through view, not through the
        // activity layout.
        view = LayoutInflater.from(this).inflate(R.layout.shipin_details_header, null);
        zhuanjia = (LinearLayout) view.findViewById(R.id.zhuanjia);
        // 点赞
        dianzan_linear = (LinearLayout) view.findViewById(R.id.dianzan_linear);
        dianzan_linear.setOnClickListener(this);
        // 收藏
        shoucang_linear = (LinearLayout) view.findViewById(R.id.shoucang_linear);
        shoucang_linear.setOnClickListener(this);
        // 分享
        fenxiang_linear = (LinearLayout) view.findViewById(R.id.fenxiang_linear);
        fenxiang_linear.setOnClickListener(this);

        dian_pic = (ImageView) view.findViewById(R.id.dian_pic);
        sho_pic = (ImageView) view.findViewById(R.id.sho_pic);
        // 播放器部分

        jcVideoPlayerStandard = (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);

        // 视频标题显示
        detail_title = (TextView) view.findViewById(R.id.detail_title);
        // 视频内容显示
        detail_content = (TextView) view.findViewById(R.id.detail_content);
        // 点赞数量显示
        dianzan = (TextView) view.findViewById(R.id.dianzan);

        shoucang = (TextView) view.findViewById(R.id.shoucang);

        share = (TextView) view.findViewById(R.id.share);

        // Expert block shown only when an expert id was passed; null and "" both hide it.
        if (exid != null && !exid.equals("")) {
            zhuanjia.setVisibility(View.VISIBLE);
            expert_img = (RoundedImageView) view.findViewById(R.id.expert_img);
            zjNameTV = (TextView) view.findViewById(R.id.zjNameTV);
            zjLevelTV = (TextView) view.findViewById(R.id.zjLevelTV);
            zjscTV = (TextView) view.findViewById(R.id.zjscTV);
            // Image URL is the base string from http_url_required followed by "files/" and the
            // head value, so a head of "a.jpg" becomes the base followed by "files/a.jpg".
            ImageLoaderUtils.displayBigImage(ShipinDetailsActivity.this.getString(R.string.http_url_required).toString() + "files/" + head, expert_img);
            zjNameTV.setText(name);
            zjLevelTV.setText(level);
            zjscTV.setText(good);
        } else {
            zhuanjia.setVisibility(View.GONE);
        }

        // The adapter holds the same beanList instance that initNetworkpl appends to, so calling
        // updata after appending is enough to show new rows.
        vedioPinglunAdapter = new VedioPinglunAdapter(ShipinDetailsActivity.this, beanList);
        listView.setAdapter(vedioPinglunAdapter);
        // The header becomes list row 0, ahead of the comment rows.
        listView.addHeaderView(view);
        // First load: course info, then comments page 1 once the info response arrives.
        initNetwork();
    }

    @Override
    public void onBackPressed() {
        // When the player handles the press itself, backPress returns true and the activity stays
        // open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Runs one second later on the layout's thread; the list is cleared and page reset before
        // the full reload.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beanList != null || beanList.size() > 0) {
                    beanList.clear();
                }
                page = 1;
                initNetwork();
                // The refresh indicator is closed right after the request is queued, not when the
                // response arrives.
                smartRefreshLayout.finishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Load-more keeps the existing rows and requests the current page value, appending the
        // results.
        smartRefreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                initNetworkpl();
                smartRefreshLayout.finishLoadmore();
            }
        }, 1000);
    }

    // 请求
    private void initNetwork() {
        System.out.println("#######################" + id);
        // GET of base + "avcourse/info/" + Intent id. onError is empty, so a failed request leaves
        // the header as it was and fetches no comments, because initNetworkpl is chained only from
        // onResponse.
        OkHttpClientManager.getAsyn(ShipinDetailsActivity.this.getString(R.string.http_url_required).toString() + "avcourse/info/" + id, ShipinDetailsActivity.this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must hold a "data" array; only its first element is read. An
                    // empty array leaves the header untouched but the comments are still fetched.
                    JSONArray array = jsonObject.getJSONArray("data");
                    if (array.length() > 0) {
                        JSONObject object = array.getJSONObject(0);
                        // The server's own course id is kept for the comment endpoints, while the
                        // like, favourite and share requests send the Intent id.
                        host = object.getString("id");
                        names = object.getString("title");
                        String url = object.getString("playurl");
                        urlStr = object.getString("playurl");
                        // Player is set up with the play URL and an empty title; the same URL is
                        // kept in urlStr for sharing.
                        jcVideoPlayerStandard.setUp(url,
                                JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");

                        // Cover shown in the player: the server image when "img" is non-empty,
                        // otherwise the local shipinzhanwei placeholder.
                        if (object.getString("img") != null && !object.getString("img").equals("")) {
                            ImageLoaderUtils.displayBigImage(getString(R.string.http_url_required).toString() + "files/" + object.getString("img"), jcVideoPlayerStandard.thumbImageView);
                        } else {
                            jcVideoPlayerStandard.thumbImageView.setImageResource(R.mipmap.shipinzhanwei);
                        }

                        final String string = getString(R.string.http_url_required).toString() + "files/" + object.getString("img");
                        // GetLocalOrNetBitmap opens a network stream and blocks, so it runs on a
                        // plain thread; its result is only stored in bitmaps for popupWindows to
                        // scale later.
                        new Thread(new Runnable() {

                            @Override

                            public void run() {
                                bitmaps = GetLocalOrNetBitmap(string);
                            }

                        }).start();
                        // 赋值状态判断
                        focusflag = object.getString("focusflag");
                        if (object.getString("focusflag").equals("0")) {

                        } else {

                        }
                        // Icon follows the flag: the dianzan drawable when "0", the dian_pic
                        // mipmap otherwise; qxdianzan later sends this non-zero value as "id".
                        likeflag = object.getString("likeflag");
                        if (object.getString("likeflag").equals("0")) {
                            dian_pic.setImageResource(R.drawable.dianzan);
                        } else {
                            dian_pic.setImageResource(R.mipmap.dian_pic);
                        }
                        // Same scheme for favourites: xingxing when "0", shou_pic otherwise, and
                        // qxshoucang sends a non-zero value as "id".
                        favflag = object.getString("favflag");
                        if (object.getString("favflag").equals("0")) {
                            sho_pic.setImageResource(R.drawable.xingxing);
                        } else {
                            sho_pic.setImageResource(R.mipmap.shou_pic);
                        }
                        // 正文赋值
                        detail_title.setText(object.getString("title"));

                        detail_content.setText(object.getString("content"));
                        // Like, favourite and share counts are shown exactly as the server
                        // strings, with no number parsing.
                        dianzan.setText(object.getString("likecnt"));
                        shoucang.setText(object.getString("favcnt"));
                        share.setText(object.getString("sharecnt"));

                    }
                } catch (JSONException e) {
                    // A missing key throws here and skips the remaining header fields, but control
                    // still reaches the comment fetch below.
                    e.printStackTrace();
                }
                // Runs after every info response, parsed or not, so each reload path (refresh,
                // handler success codes, login return) also refetches comments from the current
                // page.
                initNetworkpl();
            }
        });
    }

    // 获取评论
    private void initNetworkpl() {
        System.out.println("#######################" + id);
        // Form fields: host from the info response, createuser from the stored user id (empty when
        // logged out), the current page, 50 per page, and hosttype "2".
        Map<String, String> map = new HashMap<>();
        map.put("host", host);
        map.put("createuser", sPreferences.getString("id", ""));
        map.put("page", page + "");
        map.put("limit", "50");
        map.put("hosttype", "2");
        OkHttpClientManager.postAsyn(ShipinDetailsActivity.this.getString(R.string.http_url_required).toString() + "comment/fetch", ShipinDetailsActivity.this, map, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                System.out.println("########################" + response);
                try {
                    // Expects data.list in the response; any other shape throws JSONException and
                    // nothing is appended.
                    JSONObject array = new JSONObject(response).getJSONObject("data");
                    JSONArray jsonArray = array.getJSONArray("list");
                    // page advances only on a non-empty page: with page 1 and 50 comments returned
                    // it becomes 2, and if page 2 then comes back empty it stays 2.
                    if (jsonArray.length() > 0) {
                        page++;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PinglunItemBean pinglunItemBean = new PinglunItemBean();
                        pinglunItemBean.setCreateuser(jsonObject.getString("createuser"));
                        pinglunItemBean.setContent(jsonObject.getString("content"));
                        pinglunItemBean.setCreatetime(jsonObject.getString("createtime"));
                        // createuser, content and createtime are read with getString, so a comment
                        // missing one of them throws, stopping the loop; rows added before it stay
                        // in beanList, but updata is skipped.
                        JSONObject userObj = jsonObject.optJSONObject("userEntity");
                        if (userObj != null) {
                            pinglunItemBean.setName(userObj.optString("username"));
                            pinglunItemBean.setHead(userObj.optString("headpic"));
                        }
                        beanList.add(pinglunItemBean);
                    }

                    // Called once per page, after all rows of that page are appended.
                    vedioPinglunAdapter.updata(beanList);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Like and favourite use the cached tokenStr to decide between acting and opening login;
        // share and comment open their popups without that check.
        switch (v.getId()) {
            // 点赞
            case R.id.dianzan_linear:
                System.out.println("####################lik" + likeflag);
                // With a token, the flag picks the action: "0" adds a like, anything else cancels
                // the existing one.
                if (tokenStr != null && !"".equals(tokenStr)) {
                    if (likeflag.equals("0")) {
                        dianzan();
                    } else {
                        qxdianzan();
                    }
                } else {
                    Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("state", "1");
                    // Request code 1 together with LoginActivity's result code 2 is what
                    // onActivityResult waits for before reloading.
                    startActivityForResult(intent, 1);
                }
                break;
            // 收藏
            case R.id.shoucang_linear:
                System.out.println("####################fav" + favflag);
                if (tokenStr != null && !"".equals(tokenStr)) {
                    if (favflag.equals("0")) {
                        shoucang();
                    } else {
                        qxshoucang();
                    }
                } else {
                    Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("state", "1");
                    startActivityForResult(intent, 1);
                }
                break;
            // 分享
            case R.id.fenxiang_linear:
                // A second tap while the share popup is showing closes it instead of opening a new
                // one.
                popupWindows();
                break;
            case R.id.pinglun_btn:
                // 弹出评论输入框的popupwindow
                showPopupCommnet();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出评论popupwindow
     */
    @SuppressLint("WrongConstant")
    private void showPopupCommnet() {
        // Each call inflates a new layout and a new PopupWindow and stores them in the fields,
        // replacing whatever the previous call left there.
        View view = LayoutInflater.from(this).inflate(R.layout.pinglun_jianpan, null);
        inputComment = (EditText) view.findViewById(R.id.et_discuss);
        btn_submit = (TextView) view.findViewById(R.id.tv_confirm);

        inputComment.setFocusable(true);
        inputComment.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput so the keyboard opens on the comment field.
        inputComment.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputComment, 0);
        // Created non-focusable and made focusable below, before it is shown.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                , false);
        popupWindow.setTouchable(true);
        // An outside touch dismisses the popup; returning false leaves the event unconsumed in
        // both branches.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return false;
                } else {
                    return false;
                }
            }
        });
        // 设置PopupWindow获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // The later setSoftInputMode call is the one in effect, so the popup uses
        // SOFT_INPUT_ADJUST_RESIZE.
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Fully transparent background, shown at the bottom of the screen.
        ColorDrawable cd = new ColorDrawable(0x0000);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });

        // Input is trimmed first, so whitespace-only text counts as empty; the popup stays open
        // until mHandler receives code 11.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment1 = inputComment.getText().toString().trim();
                Log.i("comment1--------", comment1);
                if (comment1 != null && !"".equals(comment1)) {
                    saveDiscuss(comment1);
                } else {
                    Toast.makeText(ShipinDetailsActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    // 提交评论数据，上传服务器
    private void saveDiscuss(String content) {
        // Body is the map as JSON: content, host from the info response, hosttype "2" and the
        // stored user id, with the token in a "token" header.
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("host",  host);
        map.put("hosttype", "2");
        map.put("createuser", sPreferences.getString("id", ""));

        Log.e("dev", host + "'''''" + sPreferences.getString("id", ""));
        String json = new Gson().toJson(map);
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "comment/save")
                .post(formBody)
                .build();

        // Enqueued on mOkHttpClient; the callbacks only send codes, and the handler does all UI
        // work.
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Network failure sends 22, the comment-failure toast, and leaves the popup open.
                mHandler.sendEmptyMessage(22);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as UTF-8 text and must be JSON with a string-comparable "code".
                byte[] bytes = response.body().bytes();
                String info = new String(bytes, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // Only the exact string "200" counts as success; a body that does not parse as
                    // JSON or lacks "code" sends 22, the comment-failure toast.
                    String result = jsonObject.getString("code");
                    if (result.equals("200")) {
                        Log.e("dev", "评论成功");
                        mHandler.sendEmptyMessage(11);
                    } else {
                        Log.e("dev", "评论失败");
                        mHandler.sendEmptyMessage(22);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(22);
                }
            }
        });
    }

    // 点赞
    private void dianzan() {
        // Token is re-read from preferences instead of trusting tokenStr, so a login stored since
        // the last read is used.
        sPreferences = getSharedPreferences("usrInfo", ShipinDetailsActivity.this.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr != null && !"".equals(tokenStr)) {
            Map<String, String> map = new HashMap<>();
            // The Intent id is sent as host, with hosttype "5" and liketype "0"; results map to
            // codes 1 and 2.
            map.put("host", id);
            map.put("hosttype", "5");
            map.put("liketype", "0");
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            okhttp3.Request request = new okhttp3.Request.Builder()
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
                    byte[] bytes = response.body().bytes();
                    String info = new String(bytes, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String result = jsonObject.getString("code");
                        if (result.equals("200")) {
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

        } else {
            Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        }
    }

    // 取消点赞
    private void qxdianzan() {
        // Same re-read of the token as in dianzan before cancelling.
        sPreferences = getSharedPreferences("usrInfo", ShipinDetailsActivity.this.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr != null && !"".equals(tokenStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("host", id);
            // Cancel sends the like record id held in likeflag, with liketype "1"; results map to
            // codes 5 and 6.
            map.put("id", likeflag);
            map.put("hosttype", "5");
            map.put("liketype", "1");
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            okhttp3.Request request = new okhttp3.Request.Builder()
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
                    byte[] bytes = response.body().bytes();
                    String info = new String(bytes, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String result = jsonObject.getString("code");
                        if (result.equals("200")) {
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

        } else {
            Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        }
    }

    // 收藏
    private void shoucang() {
        // Adds a favourite for the Intent id with favtype "5"; results map to codes 3 and 4.
        sPreferences = getSharedPreferences("usrInfo", ShipinDetailsActivity.this.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr != null && !"".equals(tokenStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("host", id);
            map.put("favtype", "5");
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "fav/save")
                    .post(formBody)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    mHandler.sendEmptyMessage(4);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = response.body().bytes();
                    String info = new String(bytes, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String result = jsonObject.getString("code");
                        if (result.equals("200")) {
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

        } else {
            Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        }
    }

    // 取消收藏
    private void qxshoucang() {
        // Cancel re-reads the token, then posts to the same fav/save endpoint.
        sPreferences = getSharedPreferences("usrInfo", ShipinDetailsActivity.this.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        if (tokenStr != null && !"".equals(tokenStr)) {
            Map<String, String> map = new HashMap<>();
            map.put("host", id);
            map.put("favtype", "5");
            // Cancel adds status "9" and the favourite record id from favflag; results map to
            // codes 7 and 8.
            map.put("status", "9");
            map.put("id", favflag);
            String json = new Gson().toJson(map);
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .addHeader("token", tokenStr)
                    .url(getString(R.string.http_url_required).toString() + "fav/save")
                    .post(formBody)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    mHandler.sendEmptyMessage(8);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = response.body().bytes();
                    String info = new String(bytes, "UTF-8");
                    LogUtil.log(info);
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        String result = jsonObject.getString("code");
                        if (result.equals("200")) {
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

        } else {
            Intent intent = new Intent(ShipinDetailsActivity.this, LoginActivity.class);
            intent.putExtra("state", "1");
            startActivityForResult(intent, 1);
        }
    }

    /**
     * The share record is posted only when shareUrl reported success.
     */
    private void share(boolean result) {
        System.out.println("############################" + result);
        if (!result) {
            return;
        }
        // Fields: Intent id as host, sharetype "5", status "9" and an empty createuser, with
        // tokenStr as header, which may be empty.
        Map<String, String> map = new HashMap<>();
        map.put("host", id);
        map.put("sharetype", "5");
        map.put("status", "9");
        map.put("createuser", "");
        String json = new Gson().toJson(map);
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "share/save")
                .post(formBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                mHandler.sendEmptyMessage(10);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                String info = new String(bytes, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String result = jsonObject.getString("code");
                    // Only "200" triggers the reload through code 9; any other code is ignored.
                    if (result.equals("200")) {
                        mHandler.sendEmptyMessage(9);
                    } else {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The back key goes to onBackPressed here, without calling super for that key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Share popup and its view, created in popupWindows and kept so a second tap can close the one
     * that is showing.
     */
    private PopupWindow sharePW;
    private View shareView;

    private void popupWindows() {
        if (sharePW != null && sharePW.isShowing()) {
            sharePW.dismiss();
        } else {
            shareView = getLayoutInflater().inflate(R.layout.pop_shareview, null);
            // Scaled to 120x100 from bitmaps, the image downloaded after the last info response,
            // or from the shipinzhanwei placeholder while no image is available.
            bitmap = Bitmap.createScaledBitmap(bitmaps != null ? bitmaps : BitmapFactory.decodeResource(getResources(), R.mipmap.shipinzhanwei), 120, 100, true);

            ImageView sharePYImage = (ImageView) shareView.findViewById(R.id.sharePYImage);
            // Both buttons call shareUrl with the same URL, image and title; only the last
            // argument differs, 0 here and 1 below, and both then record the share and close the
            // popup.
            sharePYImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 分享给微信好友
                    boolean result = weChatShareUtil.shareUrl(urlStr, "示例应用", bitmap, names, 0);
                    share(result);
                    sharePW.dismiss();
                }
            });
            ImageView sharePYQImage = (ImageView) shareView.findViewById(R.id.sharePYQImage);
            sharePYQImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 分享到朋友圈
                    boolean result = weChatShareUtil.shareUrl(urlStr, "示例应用", bitmap, names, 1);
                    share(result);
                    sharePW.dismiss();
                }
            });
            // White background; anchored at the bottom of the refresh layout.
            sharePW = new PopupWindow(shareView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ColorDrawable cd = new ColorDrawable(0xFFFFFFFF);
            sharePW.setBackgroundDrawable(cd);
            sharePW.update();
            sharePW.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePW.setTouchable(true);
            sharePW.setOutsideTouchable(true);
            sharePW.setFocusable(true);
            sharePW.showAtLocation((View) findViewById(R.id.base_refresh), Gravity.BOTTOM, 0, 0);
            // Unlike the comment popup, an outside touch here is consumed (true) after dismissing.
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
                    if (sharePW != null && sharePW.isShowing()) {
                        sharePW.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only login launches use request code 1; any other result code leaves the page as it was.
        if (requestCode == 1)
        {
            // Result code 2 means a token was stored, so it is re-read and the whole page reloads,
            // which updates the like and favourite flags for that user.
            if (resultCode == 2) {
                tokenStr = sPreferences.getString("token", "");
                System.out.println("##########################");
                if (beanList != null || beanList.size() > 0) {
                    beanList.clear();
                }
                page = 1;
                initNetwork();
            }
        }
    }

    /**
     * Downloads url fully into memory and decodes it. Returns null on an IOException, and also
     * when the bytes are not an image BitmapFactory can decode. It blocks on the network, so
     * callers run it off the main thread.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            // The whole response is buffered before decoding, because decodeByteArray needs the
            // full byte array.
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            // Decodes the complete buffer from offset 0 to its full length.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            data = null;
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the bytes actually read, so a 2500-byte body goes
     * out as 1024, 1024 and 452 bytes.
     */
    private static void copy(final InputStream in, final OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
}
