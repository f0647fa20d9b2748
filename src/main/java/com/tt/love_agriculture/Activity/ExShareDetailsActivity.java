/*
 * Shows the detail of one shared post from the intent extras: author, time, text, visit and like
 * counts, avatar and up to three photos. Tapping a photo opens PhotoActivity at that photo's
 * index. The like button alternates between two requests to like/save, and after each successful
 * reply it changes the shown like count by one and sends the JYFXSAVEYES broadcast. The likeflag
 * extra decides the button's first state and whether the first tap sends liketype "0" or "1".
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.TimeUtil;
import com.tt.love_agriculture.bean.JyfxBeans;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;


/***
 * 交流分享详情
 */
public class ExShareDetailsActivity extends AppCompatActivity {
    private CircleImageView headIv;
    private ImageView oneIv,twoIv,threeIv;
    private ImageView backIv;
    private TextView nameTv,timeTv,timesTv,contextTv,seeTv,dzTv;
    private RadioButton dzRb;
    /**
     * number holds the like count as text; the like replies parse it, step it up or down and write
     * it back, so it must stay a valid integer string.
     */
    private String id,number,visitvnt;
    /**
     * Read once in onCreate, then checked on every like tap to decide between sending a request
     * and sending the user to login.
     */
    private String tokenStr;
    private String host;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exsharedetails);
        //初始化控件
        headIv = (CircleImageView)findViewById(R.id.picImage);
        oneIv = (ImageView) findViewById(R.id.imageOne);
        twoIv = (ImageView) findViewById(R.id.imageTwo);
        threeIv = (ImageView) findViewById(R.id.imageThree);
        nameTv = (TextView) findViewById(R.id.nameTV);
        timeTv = (TextView) findViewById(R.id.locationTV);//时间
        timesTv = (TextView) findViewById(R.id.showTimeTV);//具体显示时间
        contextTv = (TextView) findViewById(R.id.contentTV);//内容详情

        seeTv = (TextView) findViewById(R.id.lyTV);
        dzTv = (TextView) findViewById(R.id.dzTimeTV);

        dzRb = (RadioButton)findViewById(R.id.dzImage);

        backIv = (ImageView) findViewById(R.id.back_iv);
        zxLine = (LinearLayout) findViewById(R.id.zxzxLine);

        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExShareDetailsActivity.this.finish();
            }
        });



        //赋值
        nameTv.setText(getIntent().getStringExtra("name"));
        timeTv.setText(getIntent().getStringExtra("time"));
        timesTv.setText(TimeUtil.getTimeInterval(getIntent().getStringExtra("time")));
        contextTv.setText(getIntent().getStringExtra("context"));
        // The counts arrive as strings and are shown as they are; only number is parsed later.
        number = getIntent().getStringExtra("likecnt");
        visitvnt = getIntent().getStringExtra("visitcnt");
        seeTv.setText(visitvnt);
        dzTv.setText(number);
        host = getIntent().getStringExtra("host");

        // The default of 3 matches neither branch, so without a likeflag extra sc is never called
        // and the button gets no click handler.
        if(getIntent().getIntExtra("likeflag",3)==0){
            dzRb.setChecked(false);
            // likeflag 0 means not yet liked: the button starts unchecked and the first tap will
            // send liketype "0".
            sc(dzRb,host,true);
        }else if(getIntent().getIntExtra("likeflag",3)==1){
            dzRb.setChecked(true);
            // likeflag 1 means already liked: the button starts checked and the first tap will
            // send liketype "1".
            sc(dzRb,host,false);
        }

        /**
         * 显示
         */
        String head = getIntent().getStringExtra("head");
        if (!"".equals(head) && head!=null) {
            // Spaces are removed before splitting, so "a.jpg, b.jpg" becomes ["a.jpg","b.jpg"].
            List<String> list = Arrays.asList(head.replace(" ","").split(","));
            String urlStr;
            // Full http(s) addresses are used as they are, and anything else is treated as a file
            // name under the server's files/ path.
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                urlStr = getString(R.string.http_url_required).toString() + "files/" + list.get(0);
            }
            Glide.with(this).load(urlStr).into(headIv);
        }

        // Final so that the click listeners below can pass the whole photo string on to
        // PhotoActivity.
        final String attachmentStr=getIntent().getStringExtra("photo");
        if (!"".equals(attachmentStr)&&attachmentStr!=null) {
            List<String> list = Arrays.asList(attachmentStr.replace(" ","").split(","));
            String urlStr;
            // Only indices 0 to 2 are bound to the three image views, so a fourth or later entry
            // is not shown here.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    // Photo names always get the files/ prefix, unlike the avatar, which may
                    // already be a full address.
                    urlStr = getString(R.string.http_url_required).toString() + "files/" + list.get(0);
                    Glide.with(this).load(urlStr).into(oneIv);
                    oneIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExShareDetailsActivity.this, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            // PhotoActivity receives the full comma list plus the index that was
                            // tapped, so it can start at that photo.
                            intent.putExtra("position", 0);
                            startActivity(intent);
                        }
                    });
                } else if (1 == i) {
                    urlStr = getString(R.string.http_url_required).toString() + "files/" + list.get(1);
                    Glide.with(this).load(urlStr).into(twoIv);
                    twoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExShareDetailsActivity.this, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 1);
                            startActivity(intent);
                        }
                    });
                } else if (2 == i) {
                    urlStr = getString(R.string.http_url_required).toString() + "files/" + list.get(2);
                    Glide.with(this).load(urlStr).into(threeIv);
                    threeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExShareDetailsActivity.this, PhotoActivity.class);
                            intent.putExtra("images", attachmentStr);
                            intent.putExtra("position", 2);
                            startActivity(intent);
                        }
                    });
                }
            }
        }else if(TextUtils.isEmpty(attachmentStr)){
            zxLine.setVisibility(View.GONE);
        }

        //请求详情
        id = getIntent().getStringExtra("id");
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString()+"apparticle/info/" + id,this, new OkHttpClientManager.ResultCallback<JyfxBeans>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(final JyfxBeans response) {
            }
        });

    }

    /**
     * Assigned in onCreate and used only to hide the photo row when there are no photos.
     */
    private LinearLayout zxLine;
    //点赞
    public void sc(final RadioButton button, final String host, boolean yes) {
        // A one-element array lets the anonymous click listener change the toggle state it
        // captures.
        final boolean[] isChecked = {yes};

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like requests are sent only when a login token was present in onCreate;
                // otherwise the login branch below runs.
                if(tokenStr!=null&&!"".equals(tokenStr)) {
                    if (isChecked[0]) {
                        // The check mark is set at once, before the server replies.
                        button.setChecked(true);

                        File sdcache = getExternalCacheDir();
                        if (sdcache == null) sdcache = getCacheDir();
                        int cacheSize = 10 * 1024 * 1024;
                        // A new client with the same timeouts and a 10 MB cache is built on each
                        // tap.
                        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .writeTimeout(20, TimeUnit.SECONDS)
                                .readTimeout(20, TimeUnit.SECONDS)
                                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
                        OkHttpClient mOkHttpClient = builder.build();

                        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
                        // The token is read again here from preferences and sent as the request
                        // header.
                        String tokenStr = sPreferences.getString("token", "");
                        // The stored user id goes into the body's id field.
                        final String useridStr = sPreferences.getString("id", "");

                        Map<String,String> map = new HashMap<>();
                        map.put("host",host);
                        // hosttype is always "2" and host is the post value passed into sc;
                        // liketype "0" marks a like.
                        map.put("hosttype","2");
                        map.put("id",useridStr);
                        map.put("liketype","0");

                        // The map is serialised with Gson into a JSON object and posted as
                        // application/json.
                        String json = new Gson().toJson(map);
                        okhttp3.MediaType mediaType=okhttp3.MediaType.parse("application/json");
                        okhttp3.RequestBody body= okhttp3.RequestBody.create(mediaType,json);

                        okhttp3.Request request=new okhttp3.Request.Builder()
                                .addHeader("token",tokenStr)
                                .url(getString(R.string.http_url_required).toString()+"like/save")
                                .post(body)
                                .build();
                        okhttp3.Call call=mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.setChecked(false);
                                        isChecked[0] = true;
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                // onResponse runs for any HTTP reply, whatever its status, so the
                                // reply's code is checked before the broadcast and the count change
                                // below.
                                if (!ZxCommentActivity.saved(response)) {
                                    onFailure(call, null);
                                    return;
                                }
                                sendBroadcast(new Intent("JYFXSAVEYES"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count is changed on the UI thread, where dzTv can be
                                        // updated; for example "5" becomes 6 and number is stored
                                        // back as "6".
                                        int nu = Integer.parseInt(number);
                                        nu++;
                                        number = nu+"";
                                        dzTv.setText(nu+"");
                                    }
                                });


                            }
                        });

                        // The mode flips right after the request is queued, without waiting for
                        // its reply, so the next tap sends the opposite request unless this one fails.
                        isChecked[0] = false;

                    } else {
                        // The check mark is cleared at once, before the server replies.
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

                        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
                        String tokenStr = sPreferences.getString("token", "");
                        final String useridStr = sPreferences.getString("id", "");

                        Map<String,String> map = new HashMap<>();
                        map.put("host",host);
                        map.put("hosttype","2");
                        map.put("id",useridStr);
                        // liketype "1" is the unlike request, and every other field matches the
                        // like branch.
                        map.put("liketype","1");

                        String json = new Gson().toJson(map);
                        okhttp3.MediaType mediaType=okhttp3.MediaType.parse("application/json");
                        okhttp3.RequestBody body= okhttp3.RequestBody.create(mediaType,json);

                        okhttp3.Request request=new okhttp3.Request.Builder()
                                .addHeader("token",tokenStr)
                                .url(getString(R.string.http_url_required).toString()+"like/save")
                                .post(body)
                                .build();
                        okhttp3.Call call=mOkHttpClient.newCall(request);
                        call.enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        button.setChecked(true);
                                        isChecked[0] = false;
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                if (!ZxCommentActivity.saved(response)) {
                                    onFailure(call, null);
                                    return;
                                }
                                sendBroadcast(new Intent("JYFXSAVEYES"));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reverse of the like branch: for example "6" becomes
                                        // 5.
                                        int nu = Integer.parseInt(number);
                                        nu--;
                                        number = nu+"";
                                        dzTv.setText(nu+"");
                                    }
                                });

                            }
                        });

                        // The next tap goes back to sending a like.
                        isChecked[0] = true;
                    }
                }else {
                    Intent intent = new Intent(ExShareDetailsActivity.this, LoginActivity.class);
                    Toast.makeText(ExShareDetailsActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                    // The check the RadioButton may have just taken is cleared, because no like
                    // was sent.
                    button.setChecked(false);
                    startActivity(intent);
                }
            }

        });
    }

}
