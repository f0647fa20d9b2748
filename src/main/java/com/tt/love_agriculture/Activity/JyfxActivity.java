/*
 * Shows a paged list of shared articles fetched by form POST, and lets the user open one or, when
 * logged in, add a new one. onCreate builds an OkHttp client with a disk cache, sets up the list
 * and adapter, loads page 1 and registers a receiver for the JYFXSAVEYES broadcast. Scrolling to
 * the end calls loadMore, which bumps the page field and posts again. Each successful reply
 * appends its items to mList and hands the whole list to the adapter. The receiver clears mList
 * and restarts from page 1, and rollBackPage undoes the page bump when a request fails.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tt.love_agriculture.Adapter.JyfxAdapter;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LoadMoreListView;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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

public class JyfxActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private ImageButton addBtn;
    //经验分享ListView
    private LoadMoreListView jyfxLV;
    //列表Adapter
    private JyfxAdapter mAdapter;
    /**
     * Read fresh from the usrInfo preferences on each add click; an empty token counts as logged
     * out.
     */
    private String tokenStr;
    private OkHttpClient mOkHttpClient;

    /**
     * Despite its name this is the form-urlencoded type, which matches the key=value body built in
     * postRequestInfor.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    //请求所在页
    private int page = 1;

    /**
     * Accumulates items across pages and is passed whole to the adapter after each reply; only the
     * refresh receiver clears it.
     */
    private List<AppartcleModel> mList;
    private JyfxRushReceiver rushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyfx);
        initOkHttpClient();
        initView();
        rushReceiver = new JyfxRushReceiver();
        IntentFilter filter = new IntentFilter("JYFXSAVEYES");
        registerReceiver(rushReceiver, filter);
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        addBtn = (ImageButton) findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);

        jyfxLV = (LoadMoreListView) findViewById(R.id.jyfxLV);
        jyfxLV.setOnItemClickListener(this);
        mList = new ArrayList<>();
        mAdapter = new JyfxAdapter(this);
        jyfxLV.setAdapter(mAdapter);
        jyfxLV.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onloadMore() {
                loadMore();
            }
        });

        postRequestInfor(page);

    }

    //加载更多
    private void loadMore() {
        // The page advances before the request and is rolled back on failure, so a failed page
        // is requested again on the next load.
        page = page + 1;
        postRequestInfor(page);
    }

    /**
     * Steps back only if page has not moved since the failed request, and never below 1. Example:
     * page 3 fails while page is 3, so page becomes 2 and the next load asks for 3 again; if a
     * refresh has already reset page to 1, a late failure of page 3 changes nothing.
     */
    private void rollBackPage(int failedPage) {
        if (page == failedPage && failedPage > 1) {
            page = failedPage - 1;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.addBtn:
                tokenStr = getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token", "");
                if (tokenStr == null || "".equals(tokenStr)) {
                    //未登录
                    intent = new Intent(this, LoginActivity.class);
                    Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                } else {
                    //已登录
                    intent = new Intent(this, JyfxSaveActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initOkHttpClient() {
        // getExternalCacheDir can return null when external storage is unavailable, so the
        // internal cache directory is used then.
        File sdcache = getExternalCacheDir();
        if (sdcache == null) {
            sdcache = getCacheDir();
        }
        // 10 × 1024 × 1024 = 10,485,760 bytes of disk cache for responses.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    /**
     * The page parameter shadows the field, so the callbacks roll back against the page this
     * request asked for, even if the field has changed since. The token header is an empty string
     * when no user is logged in.
     */
    private void postRequestInfor(int page) {
        String tokenStr = getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token", "");
        String pages = page + "";
        // For page 2 the body is typeid=ES&order=1&page=2.
        String json = "typeid=ES&order=1&page=" + pages;

        RequestBody formBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "apparticle/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so the page rollback and list updates are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rollBackPage(page);
                        jyfxLV.setLoadCompleted();
                        LogUtil.toastCenter(getBaseContext(), "请检查网络连接...");
                    }
                });
                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and decoded as UTF-8 on the worker thread; parsing and list
                // changes then run on the UI thread.
                byte[] b = response.body().bytes();
                String info = new String(b, "UTF-8");
                LogUtil.log(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //解析String info
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            String msgStr = dataJson.getString("msg");
                            // Only code "200" counts as success, and its items sit under
                            // page.list; getString also accepts a numeric code or msg and returns
                            // it as text.
                            if (codeStr.equals("200")) {
                                JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    Gson gson = new Gson();
                                    // Each array element is turned back into JSON text and mapped
                                    // to AppartcleModel by Gson.
                                    AppartcleModel temModel = gson.fromJson(dataArray.get(i).toString(), AppartcleModel.class);
                                    mList.add(temModel);
                                }
                                mAdapter.setItems(mList);
                                // Also called on an error code and in onFailure; only a JSON
                                // error still leaves the list view loading.
                                jyfxLV.setLoadCompleted();

                            } else {
                                rollBackPage(page);
                                jyfxLV.setLoadCompleted();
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, ExShareDetailsActivity.class);
        intent.putExtra("head", mAdapter.getItems().get(i).ue.headpic);
        intent.putExtra("name", mAdapter.getItems().get(i).ue.username);
        intent.putExtra("time", mAdapter.getItems().get(i).getCreatetime());
        intent.putExtra("context", mAdapter.getItems().get(i).getContent());
        intent.putExtra("likecnt", mAdapter.getItems().get(i).getLikecnt());
        intent.putExtra("likeflag",mAdapter.getItems().get(i).getLikeflag());
        intent.putExtra("photo", mAdapter.getItems().get(i).getAttachment());
        intent.putExtra("host",mAdapter.getItems().get(i).getId());
        intent.putExtra("visitcnt",mAdapter.getItems().get(i).getVisitcnt());
        intent.putExtra("id",mAdapter.getItems().get(i).getId());
        startActivity(intent);

    }



    class JyfxRushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing before the reload makes the page 1 reply replace the list instead of
            // appending to the pages already shown.
            mList.clear();
            // 刷新后从第一页重新分页
            page = 1;
            postRequestInfor(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(rushReceiver);
    }
}
