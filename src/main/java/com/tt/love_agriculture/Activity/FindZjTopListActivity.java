/*
 * Shows the experts of one ranking category, taking the bar title and the category code from the
 * launching intent. Each onResume posts the code as a form field to expert/listtop with the stored
 * token. On a "200" reply, every row of "data" is turned into a ZJModel by Gson, and mList is
 * refilled and shown through a fresh TjzjAdapter. Tapping a row opens FindZJPersonalActivity. The
 * row's inner buttons come back through itemClick: one toggles follow through focus/save and keeps
 * a comma-joined id list in the "focuslist" preferences, the other opens a one-to-one chat.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversationType;
import com.tt.love_agriculture.Adapter.TjzjAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
 * 查看各项排名的专家列表
 */
public class FindZjTopListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TjzjAdapter.InnerItemOnclickListener {

    private ImageButton backBtn;
    private TextView barTitle;
    private ListView zjLV;
    /**
     * One list instance for the whole screen, created in initView; every adapter is built over it,
     * and its contents are only replaced inside runOnUiThread.
     */
    private List<ZJModel> mList;
    private TjzjAdapter mAdapter;
    /**
     * Ranking category from the "code" extra, sent as the service form field of every listtop
     * request.
     */
    private String codeStr;

    private OkHttpClient mOkHttpClient;
    /**
     * Static, so the first instance in the process builds it with its cache and later instances
     * reuse the same client.
     */
    private static OkHttpClient sSharedClient;

    /**
     * Used for the focus/save body, while the form type below is used for expert/listtop.
     */
    public static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    public static final MediaType application = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zjtop_more);
        // The client must exist before onResume, which runs after onCreate and sends the first
        // request.
        initOkHttpClient();
        initView();
    }

    public void initView() {
        mList = new ArrayList<>();
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        zjLV = (ListView) findViewById(R.id.zjLV);
        zjLV.setOnItemClickListener(this);
        barTitle = (TextView) findViewById(R.id.barTitle);

        Intent intent = getIntent();
        barTitle.setText(intent.getStringExtra("title"));
        // If the extra is missing this is null, and string concatenation later sends the literal
        // text "service=null".
        codeStr = intent.getStringExtra("code");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.searchBtn:
                postRequestInfor();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(FindZjTopListActivity.this, FindZJPersonalActivity.class);
        // putExtra only accepts the model as a Serializable or Parcelable, so ZJModel must be one
        // of them for this to compile.
        intent.putExtra("id", mList.get(position).getId());
        intent.putExtra("zjModel", mList.get(position));
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first, so the ranking reloads after
        // coming back from the detail page.
        postRequestInfor();
    }

    /// okHttpClient 相关

    private void initOkHttpClient() {
        // The HTTP cache lives in external cache storage when available, else internal cache
        // storage, capped at 10 MB (10 * 1024 * 1024 bytes).
        if (sSharedClient == null) {
            File sdcache = getExternalCacheDir();
            if (sdcache == null) {
                sdcache = getCacheDir();
            }
            int cacheSize = 10 * 1024 * 1024;

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
            sSharedClient = builder.build();
        }
        // Every instance points at the one shared client, so connection pool and cache are common
        // to all of them.
        mOkHttpClient = sSharedClient;
    }

    private void postRequestInfor() {
        SharedPreferences pref = getSharedPreferences("usrInfo", MODE_PRIVATE);
        // Without a stored token the header is sent with an empty value.
        String tokenStr = pref.getString("token", "");

        // For a code of "3" the body is "service=3"; the value is concatenated as is, with no URL
        // encoding.
        String json = "service=" + codeStr;


        RequestBody formBody = RequestBody.create(application, json);

        Request.Builder request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "expert/listtop")
                .addHeader("token", tokenStr)
                .post(formBody);


        Call call = mOkHttpClient.newCall(request.build());
        // OkHttp runs these callbacks on a background thread, which is why the toast and every
        // view change go through runOnUiThread.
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
                // The body is read fully into bytes and decoded as UTF-8 before being logged and
                // parsed.
                byte[] dataByteArr = response.body().bytes();
                final String info = new String(dataByteArr, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    // This local shadows the codeStr field. The check is a string comparison with
                    // "200", and any other code leaves the shown list as it was.
                    String codeStr = dataJson.getString("code");
                    if (codeStr.equals("200")) {
                        JSONArray dataArray = dataJson.getJSONArray("data");
                        // The rows are parsed into a new list on the OkHttp callback thread; the
                        // shared list is replaced and the new adapter set through runOnUiThread.
                        final List<ZJModel> newList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            Gson gson = new Gson();
                            // Each row is turned back into JSON text and mapped onto ZJModel by
                            // matching field names.
                            ZJModel temModel = gson.fromJson(dataArray.get(i).toString(), ZJModel.class);
                            newList.add(temModel);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mList.clear();
                                mList.addAll(newList);
                                mAdapter = new TjzjAdapter(getBaseContext(), mList);
                                mAdapter.setOnInnerItemOnClickListener(FindZjTopListActivity.this);
                                zjLV.setAdapter(mAdapter);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the list keeps its previous rows.
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void itemClick(View v) {
        final int position;
        // The adapter must tag the inner button with its Integer row position; any other tag makes
        // this cast throw.
        position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.gzTV:
                // The tapped expert is handed to postGzRequest, which flips its follow state.
                ZJModel temp = mList.get(position);
                postGzRequest(temp);
                break;
            // The expert's createuser value is used as the peer id of a C2C conversation.
            case R.id.twTV:
                /**
                 * 此function可以调起与专家的聊天窗体
                 */
                ChatActivity.navToChat(
                        this, mList.get(position).createuser, TIMConversationType.C2C);
                break;
        }
    }

    /**
     * Sends the expert's current follow state, and on success flips that state in the stored
     * "focuslist" id list.
     */
    private void postGzRequest(final ZJModel zjMdel) {
        SharedPreferences pref = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String tokenStr = pref.getString("token", "");
        SharedPreferences pref1 = getSharedPreferences("focuslist", MODE_PRIVATE);
        final String focusStr = pref1.getString("list", "");
        int isfocus = 0;
        // Focus state is an exact match against the entries of the stored comma-joined id list.
        if (Arrays.asList(focusStr.split(",")).contains(zjMdel.getId())) {
            // Marks an expert already in the stored list as followed, and this value goes out as
            // liketype.
            isfocus = 1;
        }

        // A final copy is kept so the response callback knows which way to flip the stored list.
        final int wasFocused = isfocus;

        // For an id that prints as 12 and is not yet followed, the body is {
        // 'host':12,'hosttype':1,'liketype': 0}; the id is inserted without quotes.
        String json = "{ 'host':" + zjMdel.getId() + ",'hosttype':1," +
                "'liketype': " + isfocus + "}";
        RequestBody formBody = RequestBody.create(JSON, json);

        Request.Builder request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "focus/save")
                .addHeader("token", tokenStr)
                .post(formBody);


        Call call = mOkHttpClient.newCall(request.build());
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
                byte[] dataByteArr = response.body().bytes();
                final String info = new String(dataByteArr, "UTF-8");
                LogUtil.log(info);
                // Unlike the listtop request, the parsing here happens entirely on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            String codeStr = dataJson.getString("code");
                            // A reply without "msg" throws here, and the catch below shows the
                            // failure toast.
                            String msgStr = dataJson.getString("msg");
                            if (codeStr.equals("200")) {
                                // The focus list is read again here on the UI thread, so a second
                                // follow tap before this response arrives still builds on the
                                // latest saved list.
                                String tempStr = getSharedPreferences("focuslist", MODE_PRIVATE).getString("list", "");
                                if (1 == wasFocused) {
                                    tempStr = StringUtil.delStr(tempStr, zjMdel.getId());
                                } else {
                                    // Appending starts with a comma, so an empty list becomes
                                    // ",12", then ",12,15"; the empty first entry from split never
                                    // equals a real id.
                                    tempStr += "," + zjMdel.getId();
                                }
                                SharedPreferences.Editor usrInfo = getSharedPreferences("focuslist", MODE_PRIVATE).edit();
                                usrInfo.putString("list", tempStr);
                                Log.e("hjy", tempStr);
                                // commit writes synchronously, so the next follow tap reads the
                                // updated list.
                                usrInfo.commit();
                                // The adapter is rebuilt over the same mList without refetching,
                                // so the rows are redrawn in place.
                                mAdapter = new TjzjAdapter(getBaseContext(), mList);
                                zjLV.setAdapter(mAdapter);
                                mAdapter.setOnInnerItemOnClickListener(FindZjTopListActivity.this);

                                // The server's msg is shown whether or not the code was "200".
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            } else {
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.toastCenter(getApplicationContext(), "请求失败");
                        }

                    }
                });


            }
        });
    }
}
