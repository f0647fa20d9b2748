/*
 * Shows one post, passed in through the launching Intent, as a list header with its text, counts,
 * avatar and up to three photos, and lists the post's comments below it from comment/fetch. The
 * two header radio buttons each toggle a server state by posting to fav/save or like/save, then
 * adjust a counter on screen once the save succeeds. A new comment is posted to comment/save. Its
 * success sends a "comment" broadcast, which the activity's own CommentReceiver catches to refetch
 * and refill the list. The counter strings number and numbers, and tokenStr (re-read from the
 * "usrInfo" preferences on every click), are shared between onCreate and the click listeners.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.ZxCommentAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.ZxCommentBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The receiver's lifetime follows the activity: it is registered at the end of onCreate and
 * unregistered in onDestroy, and only that receiver triggers refetches after the first one.
 */
public class ZxCommentActivity extends AppCompatActivity {

    private ListView listView;
    private View head;
    private EditText commentEt;
    /**
     * One list instance is reused for every fetch: okhttp() clears it before each request and
     * refills it in the response callback, then hands it to the adapter.
     */
    private List<ZxCommentBean.DataBean.ListBean> listBeans = new ArrayList<>();
    private Intent intent;
    private TextView nameTv, time1Tv, time2Tv, contentTv, dzTv, plTv, sureTv;
    private ImageView oneIv, twoIv, threeIv, backIv;
    private CircleImageView headIv;
    private RadioButton scRb, dzIv;
    /**
     * Holds the "favcnt" count as text shown on scRb; the sc callbacks parse it with
     * Integer.parseInt, add or subtract one and write it back, so it has to stay a decimal integer
     * string.
     */
    private String number;
    /**
     * Holds the "likecnt" count as text shown on dzTv; the dz callbacks parse, adjust and rewrite
     * it on the UI thread, the same way as number.
     */
    private String numbers;
    private String host;
    private ZxCommentAdapter adapter;
    private CommentReceiver receiver;
    /**
     * Overwritten from preferences on each click, so a login finished in LoginActivity is seen on
     * the next tap without restarting this screen.
     */
    private String tokenStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxcomment);

        listView = (ListView) findViewById(R.id.lv_zxcomment);
        // Inflated with no parent so it can be attached as the list header below. Its child views
        // are looked up through head rather than the activity, because they are not in
        // activity_zxcomment.
        head = LayoutInflater.from(this).inflate(R.layout.head_zx, null);

        nameTv = (TextView) head.findViewById(R.id.nameTV);
        time1Tv = (TextView) head.findViewById(R.id.showTimeTV);
        time2Tv = (TextView) head.findViewById(R.id.locationTV);
        contentTv = (TextView) head.findViewById(R.id.contentTV);
        dzTv = (TextView) head.findViewById(R.id.dzTimeTV);
        plTv = (TextView) head.findViewById(R.id.lyTV);
        oneIv = (ImageView) head.findViewById(R.id.imageOne);
        twoIv = (ImageView) head.findViewById(R.id.imageTwo);
        threeIv = (ImageView) head.findViewById(R.id.imageThree);
        headIv = (CircleImageView) head.findViewById(R.id.picImage);
        scRb = (RadioButton) head.findViewById(R.id.scImage);
        dzIv = (RadioButton) head.findViewById(R.id.dzImage);

        commentEt = (EditText) findViewById(R.id.et_zxcomment);
        sureTv = (TextView) findViewById(R.id.tv_zxcomment_sure);

        backIv = (ImageView) findViewById(R.id.iv_zxcomment_back);


        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZxCommentActivity.this.finish();
            }
        });

        // The header is added before setAdapter runs further down, which older ListView versions
        // require; moving it after setAdapter can make it fail there.
        listView.addHeaderView(head);
        intent = getIntent();
        String name = intent.getStringExtra("name");
        String time = intent.getStringExtra("time");
        String content = intent.getStringExtra("content");
        numbers = intent.getStringExtra("likecnt");
        number = intent.getStringExtra("favcnt");
        String commentcnt = intent.getStringExtra("commentcnt");
        // Both flags default to 2 when the extra is absent. Only 0 and 1 install a listener, so
        // with the default the button shows its count but a click sends nothing. For example, a
        // caller that omits "likeflag" leaves dzIv inert.
        final int likeflag = intent.getIntExtra("likeflag", 2);
        final int favflag = intent.getIntExtra("favflag", 2);
        String headpic = intent.getStringExtra("headpic");
        final String photo = intent.getStringExtra("photo");
        host = intent.getStringExtra("host");

        nameTv.setText(name);
        time1Tv.setText(TimeUtil.getTimeInterval(time));
        time2Tv.setText(time);
        contentTv.setText(content);
        dzTv.setText(numbers);
        scRb.setText(number);
        plTv.setText(commentcnt);

        // A flag of 0 shows the button unchecked and arms it so the first click sends the "set"
        // request (yes true). A flag of 1 shows it checked and arms it so the first click sends
        // the "unset" request.
        if (favflag == 0) {
            scRb.setChecked(false);
            sc(scRb, host, true);
        } else if (favflag == 1) {
            scRb.setChecked(true);
            sc(scRb, host, false);
        }
        if (likeflag == 0) {
            dzIv.setChecked(false);
            dz(dzIv, host, true);
        } else if (likeflag == 1) {
            dzIv.setChecked(true);
            dz(dzIv, host, false);
        }
        String urlStr;
        // Only the first entry of a comma-separated value is used, after spaces are stripped. A
        // value starting with "http" is loaded as is; anything else is resolved under the server's
        // files path. For example, "a.jpg, b.jpg" becomes "a.jpg,b.jpg", then "a.jpg", then base +
        // "files/a.jpg".
        if (!"".equals(headpic) && headpic != null) {
            String picStr2 = headpic.replace(" ", "");
            List<String> list = Arrays.asList(picStr2.split(","));
            if(list.get(0).startsWith("http")){
                urlStr = list.get(0);
            }else{
                urlStr = getString(R.string.http_url_required) + "files" + "/" + list.get(0);
            }
            Glide.with(this).load(urlStr).into(headIv);
        }

        // Every photo entry is resolved under base + "files/" with no http check. Only indices 0,
        // 1 and 2 are bound to oneIv, twoIv and threeIv; any further entries fall through all
        // branches and are skipped. Each image tap opens PhotoActivity with the whole unsplit
        // photo string plus that image's index.
        if (!"".equals(photo) && photo != null) {
            List<String> listPhotos;
            String attachmentStr2 = photo.replace(" ", "");
            listPhotos = Arrays.asList(attachmentStr2.split(","));
            for (int i = 0; i < listPhotos.size(); i++) {
                if (i == 0) {
                    urlStr = getString(R.string.http_url_required) + "files" + "/" + listPhotos.get(i);
                    Glide.with(this).load(urlStr).into(oneIv);
                    oneIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZxCommentActivity.this, PhotoActivity.class);
                            intent.putExtra("images", photo);
                            intent.putExtra("position", 0);
                            startActivity(intent);
                        }
                    });
                } else if (1 == i) {
                    urlStr = getString(R.string.http_url_required) + "files" + "/" + listPhotos.get(i);
                    Glide.with(this).load(urlStr).into(twoIv);
                    twoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZxCommentActivity.this, PhotoActivity.class);
                            intent.putExtra("images", photo);
                            intent.putExtra("position", 1);
                            startActivity(intent);
                        }
                    });
                } else if (2 == i) {
                    urlStr = getString(R.string.http_url_required) + "files" + "/" + listPhotos.get(i);
                    Glide.with(this).load(urlStr).into(threeIv);
                    threeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ZxCommentActivity.this, PhotoActivity.class);
                            intent.putExtra("images", photo);
                            intent.putExtra("position", 2);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        // Created before okhttp() is called because the fetch callback passes the list to
        // adapter.setListBeans; a null adapter at that point would fail.
        adapter = new ZxCommentAdapter(ZxCommentActivity.this);


        okhttp();
        listView.setAdapter(adapter);

        // Kept final so the send-button listener can re-read the token on each tap instead of
        // relying on the value read at creation.
        final SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);

        tokenStr = sPreferences.getString("token", "");

        // With no token, the user gets the login prompt and LoginActivity. With a token but an
        // empty comment box, nothing happens. Otherwise comment() is started; the sc and dz
        // listeners installed in onCreate stay as they are.
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenStr = sPreferences.getString("token", "");
                if (tokenStr != null && !"".equals(tokenStr)) {
                    if (!TextUtils.isEmpty(commentEt.getText().toString())) {
                        comment();
                    }
                } else {
                    Intent intent = new Intent(ZxCommentActivity.this, LoginActivity.class);
                    Toast.makeText(ZxCommentActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                }
            }
        });


        // Listens for the "comment" action that comment() broadcasts after a successful save, so
        // each posted comment leads to a fresh okhttp() fetch.
        receiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter("comment");
        registerReceiver(receiver, filter);
    }

    /**
     * An inner, non-static class so onReceive can call this activity's okhttp(); it only refetches
     * and ignores the Intent's contents.
     */
    class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            okhttp();
        }
    }


    /**
     * Clears the list before sending the request, then posts the host id as a form map to
     * comment/fetch. On a response, it appends every returned item and hands the list to the
     * adapter. onError does nothing, so a failed fetch is not reported to the user.
     */
    private void okhttp() {
        listBeans.clear();
        Map<String, String> map = new HashMap<>();
        map.put("host", host);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "comment/fetch", ZxCommentActivity.this, map, new OkHttpClientManager.ResultCallback<ZxCommentBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ZxCommentBean response) {
                // Copies the returned items one by one into the shared list, so their order
                // matches the server's order.
                for (int i = 0; i < response.getData().getList().size(); i++) {
                    listBeans.add(response.getData().getList().get(i));
                }
                adapter.setListBeans(listBeans);
            }
        });
    }

    /**
     * Built as a field initializer while the activity is created on the main thread, so it handles
     * messages on the main looper. Any message, whatever its what value, shows the success toast
     * and empties the comment box.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(ZxCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
            commentEt.setText("");
        }
    };


    /**
     * Installs the click behaviour for one toggle button. The one-element array lets the anonymous
     * listener flip its own state, because captured locals must be effectively final. A state of
     * true means the next click sends status "0" and adds one to number; false means status "9"
     * and subtracts one. The state flips right after the call is queued, not when the server
     * answers, and is restored with the checked state if the call fails or the save does not
     * succeed.
     */
    private void sc(final RadioButton button, final String host, boolean yes) {
        final boolean[] is = {yes};
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);

                tokenStr = sPreferences.getString("token", "");
                // Without a saved token the button is forced back to unchecked and the user is
                // sent to log in, so the visual state never shows a change that was not requested.
                if (tokenStr != null && !"".equals(tokenStr)) {
                    if (is[0]) {
                        // The checked state changes right away, before the server answers, so the
                        // button reacts instantly.
                        button.setChecked(true);

                        File sdcache = getExternalCacheDir();
                        if (sdcache == null) sdcache = getCacheDir();
                        // 10 * 1024 * 1024 gives 10,485,760 bytes for the response cache. A new
                        // client and cache are built on every click, under the external cache
                        // directory.
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

                        OkHttpClient mOkHttpClient = builder.build();


                        Map<String, String> map = new HashMap<>();
                        map.put("host", host);
                        map.put("favtype", "2");
                        map.put("status", "0");
                        // Gson serialises the map into a flat JSON object such as
                        // {"host":"…","favtype":"2","status":"0"}; the key order follows HashMap
                        // iteration and is not fixed.
                        String json = new Gson().toJson(map);


                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

                        // The login token goes in a header literally named "token", not in the
                        // body, for every authenticated call in this class.
                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(getString(R.string.http_url_required).toString() + "fav/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(button, is, true);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!saved(response)) {
                                    restore(button, is, true);
                                    return;
                                }
                                // OkHttp calls onResponse for any HTTP reply, whatever its status
                                // code, and on a background thread. The "RUSHSRUSH" broadcast is
                                // sent from there, and the counter change is posted to the UI
                                // thread with runOnUiThread because views may only be touched on
                                // it.
                                sendBroadcast(new Intent("RUSHSRUSH"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Works from the stored string, not the view text. For
                                        // example, number "5" becomes 6, is stored back as "6" and
                                        // is shown, so the next undo starts from 6.
                                        int i = Integer.parseInt(number);
                                        i = i + 1;
                                        number = "" + i;
                                        scRb.setText(i + "");
                                    }
                                });
                            }
                        });
                        // Flipped so the next click on the same listener takes the undo branch.
                        is[0] = false;
                    } else {
                        button.setChecked(false);
                        File sdcache = getExternalCacheDir();
                        if (sdcache == null) sdcache = getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

                        OkHttpClient mOkHttpClient = builder.build();

                        Map<String, String> map = new HashMap<>();
                        map.put("host", host);
                        map.put("favtype", "2");
                        // The undo request matches the set request except that status is "9".
                        map.put("status", "9");
                        String json = new Gson().toJson(map);

                        // Logs the outgoing JSON body under the "hjy" tag.
                        Log.e("hjy", json);
                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(getString(R.string.http_url_required).toString() + "fav/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(button, is, false);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!saved(response)) {
                                    restore(button, is, false);
                                    return;
                                }
                                sendBroadcast(new Intent("RUSHSRUSH"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int i = Integer.parseInt(number);
                                        i = i - 1;
                                        number = "" + i;
                                        scRb.setText(i + "");
                                    }
                                });
                            }
                        });
                        // Flipped back so the following click sends the set request again.
                        is[0] = true;
                    }
                } else {
                    Intent intent = new Intent(ZxCommentActivity.this, LoginActivity.class);
                    Toast.makeText(ZxCommentActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    button.setChecked(false);
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * Works like sc but for like/save. It also sends "hosttype" "2" and the user "id" from
     * preferences (empty string when unset). liketype is "0" for the set request and "1" for the
     * undo. It updates numbers and dzTv instead of the button's own text.
     */
    private void dz(final RadioButton button, final String host, boolean yes) {
        final boolean[] is = {yes};
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);

                tokenStr = sPreferences.getString("token", "");
                if (tokenStr != null && !"".equals(tokenStr)) {
                    if (is[0]) {
                        button.setChecked(true);

                        File sdcache = getExternalCacheDir();
                        if (sdcache == null) sdcache = getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                .build();


                        // The id is read from the same "usrInfo" preferences as the token, at the
                        // moment of the click.
                        String id = sPreferences.getString("id", "");

                        Map<String, String> map = new HashMap<>();
                        map.put("host", host);
                        map.put("hosttype", "2");
                        map.put("id", id);
                        map.put("liketype", "0");
                        String json = new Gson().toJson(map);

                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(getString(R.string.http_url_required).toString() + "like/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(button, is, true);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!saved(response)) {
                                    restore(button, is, true);
                                    return;
                                }
                                sendBroadcast(new Intent("RUSHSRUSH"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For example, numbers "12" becomes 13, is stored as "13"
                                        // and shown in dzTv.
                                        int i = Integer.parseInt(numbers);
                                        i = i + 1;
                                        numbers = "" + i;
                                        dzTv.setText(i + "");
                                    }
                                });
                            }
                        });
                        // Flipped so the next tap sends liketype "1".
                        is[0] = false;
                    } else {
                        button.setChecked(false);
                        File sdcache = getExternalCacheDir();
                        if (sdcache == null) sdcache = getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize))
                                .build();


                        String id = sPreferences.getString("id", "");

                        Map<String, String> map = new HashMap<>();
                        map.put("host", host);
                        map.put("hosttype", "2");
                        map.put("id", id);
                        map.put("liketype", "1");
                        String json = new Gson().toJson(map);

                        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

                        okhttp3.Request request = new okhttp3.Request.Builder()
                                .addHeader("token", tokenStr)
                                .url(getString(R.string.http_url_required).toString() + "like/save")
                                .post(formBody)
                                .build();
                        Call call = mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                restore(button, is, false);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if (!saved(response)) {
                                    restore(button, is, false);
                                    return;
                                }
                                sendBroadcast(new Intent("RUSHSRUSH"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mirrors the increment. For example, "13" becomes 12 and
                                        // is written back to both numbers and dzTv.
                                        int i = Integer.parseInt(numbers);
                                        i = i - 1;
                                        numbers = "" + i;
                                        dzTv.setText(i + "");
                                    }
                                });
                            }
                        });
                        // Restores the set state, so the next tap sends liketype "0" again.
                        is[0] = true;
                    }
                } else {
                    Intent intent = new Intent(ZxCommentActivity.this, LoginActivity.class);
                    Toast.makeText(ZxCommentActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    button.setChecked(false);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Posts the comment box text, the host id and hosttype "3" to comment/save with the token
     * header. The local tokenStr is read fresh here and shadows the field. A successful response leads to two
     * separate effects: a handler message for the toast and text clearing, and a "comment"
     * broadcast that makes CommentReceiver refetch. onFailure does nothing, so the text stays in
     * the box.
     */
    private void comment() {
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        OkHttpClient mOkHttpClient = builder.build();

        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);

        String tokenStr = sPreferences.getString("token", "");

        Map<String, String> map = new HashMap<>();
        map.put("content", commentEt.getText().toString());
        map.put("host", host);
        map.put("hosttype", "3");
        String json = new Gson().toJson(map);


        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), json);

        okhttp3.Request request = new okhttp3.Request.Builder()
                .addHeader("token", tokenStr)
                .url(getString(R.string.http_url_required).toString() + "comment/save")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZxCommentActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!saved(response)) {
                    return;
                }
                // Only sends an empty message; the handler runs handleMessage on the main looper,
                // so the toast and the clearing of the box happen on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                // Sent from OkHttp's background thread. Delivery goes to the receiver registered
                // in onCreate, whose onReceive calls okhttp() to reload the list with the new
                // comment.
                sendBroadcast(new Intent("comment"));
            }
        });
    }

    /**
     * Reads and closes the reply body. True only for an HTTP 2xx reply whose JSON code is 200; the
     * server reports an expired token (204) or a failed save inside an HTTP 200 reply.
     */
    public static boolean saved(Response response) throws IOException {
        String body = response.body().string();
        try {
            ResponseBean bean = new Gson().fromJson(body, ResponseBean.class);
            return response.isSuccessful() && bean != null && bean.code == 200;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Puts a toggle button back to the state it had before a click whose request did not succeed.
     */
    private void restore(final RadioButton button, final boolean[] is, final boolean yes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setChecked(!yes);
                is[0] = yes;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without it the receiver would stay registered
        // and keep a reference to a destroyed activity.
        unregisterReceiver(receiver);
    }
}
