/*
 * Shows a selectable list loaded from the expert/list endpoint and filters it by the text typed
 * into the search box. Every onResume posts the request again, and the reply is parsed into
 * ZJModel items that are appended to mList and shown through a new ChooseZjAdapter. Tapping a row
 * marks that item with status "1" and every other item with "0", and remembers its position in
 * chooseId. The OK button then returns the chosen item's headpic and id to the caller under result
 * code 1002.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tt.love_agriculture.Adapter.ChooseZjAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * The activity is its own click listener for the back and OK buttons and its own item-click
 * listener for the list, so both callbacks share the chooseId and mList state.
 */
public class ChooseZjActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private TextView okTV;
    private ListView chooseZjLV;
    private EditText button2;
    private List<ZJModel> mList;
    private ChooseZjAdapter mAdapter;
    /**
     * Despite its name, this type is form-urlencoded, which matches the plain "order=1" body
     * posted in postRequestInfor.
     */
    public static final MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    private OkHttpClient mOkHttpClient;
    /**
     * -1 means nothing has been tapped yet, and onClick then returns empty strings; otherwise it
     * holds the index into mList of the item tapped in onItemClick.
     */
    private int chooseId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zj_choose);
        // The client has to exist before onResume fires, because onResume calls postRequestInfor,
        // which uses mOkHttpClient.
        initOkHttpClient();
        initView();
    }

    private void initView() {
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        okTV = (TextView) findViewById(R.id.okTV);
        okTV.setOnClickListener(this);
        chooseZjLV = (ListView) findViewById(R.id.chooseZjLV);
        chooseZjLV.setOnItemClickListener(this);
        button2 = (EditText) findViewById(R.id.button2);
        button2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //s：变化后的字符串；
                if ("".equals(s.toString())) {
                    // Clearing the box falls back to a fresh server load instead of filtering, so
                    // the full list comes back from the network.
                    postRequestInfor();
                } else {
                    //模糊查询
                    List<ZJModel> l = search(s.toString(), mList);
                    // The adapter's contents are replaced with the filtered subset, while mList
                    // itself keeps every loaded item.
                    if (mAdapter == null) {
                        return;
                    }
                    mAdapter.setList(l);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The list is created here, before the first onResume request runs, because the response
        // handler appends into it.
        mList = new ArrayList<>();
    }

    /**
     * 模糊查询
     *
     * @param name 输入的内容
     * @param list 列表内容
     * @return 搜索到的列表
     */
    public List search(String name, List list) {
        List results = new ArrayList();
        // The input is quoted before it is compiled, so regex characters are matched literally.
        Pattern pattern = Pattern.compile(Pattern.quote(name));

        for (int i = 0; i < list.size(); i++) {
            Matcher matcher = pattern.matcher(((ZJModel) list.get(i)).getRealname());
            // find() accepts a match anywhere in realname, so for example the input "Li" selects
            // both "Li" and "Li Ming".
            if (matcher.find()) {
                results.add(list.get(i));
            }
        }
        return results;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.okTV:
                Intent intent = new Intent();
                // Both extras are looked up in mList by the stored position, and each falls back
                // to "" when chooseId is still -1.
                intent.putExtra("zjInfo", chooseId == -1 ? "" : mList.get(chooseId).headpic);
                intent.putExtra("zjInfoid", chooseId == -1 ? "" : mList.get(chooseId).id);
                // The caller tells this reply apart from other results by the code 1002 together
                // with the zjInfo and zjInfoid extras.
                setResult(1002, intent);
                finish();
                break;
            default:
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Exactly one item ends up with status "1". For example, tapping position 2 in a list of
        // four leaves the statuses as "0","0","1","0".
        chooseId = mList.indexOf(parent.getItemAtPosition(position));
        for (int i = 0; i < mList.size(); i++) {
            ZJModel temp = mList.get(i);
            if (i == chooseId) {
                temp.setStatus("1");
            } else {
                temp.setStatus("0");
            }
            mList.set(i, temp);
        }
        // The adapter's rows are the same objects as in mList, so a refresh is enough to redraw
        // the new status flags.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested again every time the screen returns to the foreground.
        postRequestInfor();
    }

    private void initOkHttpClient() {
        File sdcache = getExternalCacheDir();
        if (sdcache == null) sdcache = getCacheDir();
        // 10 × 1024 × 1024 = 10,485,760 bytes of HTTP response cache, stored in the app's external
        // cache directory.
        int cacheSize = 10 * 1024 * 1024;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        mOkHttpClient = builder.build();
    }

    /**
     * 网络请求数据
     */
    private void postRequestInfor() {
        // An empty token is still sent as the header value when the user has never logged in.
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        final String tokenStr = sPreferences.getString("token", "");

        String json = "order=1";
        RequestBody formBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "expert/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // enqueue runs the call on an OkHttp worker thread, so both callbacks must switch to the
        // UI thread before touching views, toasts or the adapter.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.toastCenter(ChooseZjActivity.this.getBaseContext(), "请检查网络连接...");
                    }
                });

                LogUtil.log("请求失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read fully on the worker thread, because it can only be consumed
                // once and should not be read on the UI thread.
                final byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject dataJson = new JSONObject(info);
                            final String codeStr = dataJson.getString("code");
                            final String msgStr = dataJson.getString("msg");

                            // The server's own status code comes back as a string in the JSON
                            // body, separate from the HTTP status.
                            if (codeStr.equals("200")) {
                                // Items are read from page.list, and a missing key throws
                                // JSONException, which is caught below.
                                JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");
                                mList.clear();
                                chooseId = -1;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    Gson gson = new Gson();
                                    ZJModel temModel = gson.fromJson(dataArray.get(i).toString(), ZJModel.class);
                                    // Every loaded item starts unselected, whatever the server
                                    // returns for status.
                                    temModel.status = "0";
                                    mList.add(temModel);
                                }
                                // A new adapter is built over mList on each successful load, and
                                // this is the first place mAdapter gets a value.
                                mAdapter = new ChooseZjAdapter(getBaseContext(), mList);
                                chooseZjLV.setAdapter(mAdapter);
                            } else {
                                // For a non-200 code the server's msg text is shown to the user.
                                LogUtil.toastCenter(getApplicationContext(), msgStr);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, so the list stays as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

}
