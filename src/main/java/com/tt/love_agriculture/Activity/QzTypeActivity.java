/*
 * Shows a grid of category names and hands the tapped name either back to the caller or on to a
 * group search. The names come from the launching intent's "typeList" extra. When that extra is
 * absent, an asynchronous GET fetches them, and its OkHttp callback replaces typeList and
 * refreshes TypeGdAdapter on the UI thread. The "pageType" extra picks what a tap does: "select"
 * returns the name as a result and closes, while any other value or none opens
 * SearchGroupActivity. initData must run after initView, because it binds the adapter to the grid
 * that initView looks up.
 */
package com.tt.love_agriculture.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.SearchGroupActivity;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QzTypeActivity extends BaseActivity implements View.OnClickListener {
    private TypeGdAdapter gdAdapter;
    private TextView titleTv;
    /**
     * Replaced wholesale, first by the intent extra in initData and later by the network callback.
     * The click handler indexes into whichever list is current, so it has to match what the
     * adapter shows.
     */
    private ArrayList<String> typeList = new ArrayList<>();
    private OkHttpClient mOkHttpClient;
    private String pageType;
    private GridView typeGd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qz_type);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        titleTv = findViewById(R.id.title_tv);
        typeGd = findViewById(R.id.typelist_gd);
        titleTv.setText("全部类型");
    }

    private void initData() {
        // The client must exist before getTypeList can enqueue its call, so it is built first.
        initOkHttpClient();
        pageType = getIntent().getStringExtra("pageType");
        typeList = getIntent().getStringArrayListExtra("typeList");
        // With no list in the intent, the adapter starts on null and shows zero cells until the
        // request completes. The callback's UI runnable is posted from a background thread, so it
        // runs only after this onCreate pass has assigned gdAdapter.
        if (typeList == null) {
            getTypeList();
        }
        gdAdapter = new TypeGdAdapter(this, typeList);
        typeGd.setAdapter(gdAdapter);
    }

    private void initOkHttpClient() {
        // 创建okHttpClient对象
        File sdcache = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the app-private
        // cache directory is the fallback.
        if (sdcache == null) sdcache = getCacheDir();
        // 10 * 1024 * 1024 = 10,485,760 bytes of HTTP response cache.
        int cacheSize = 10 * 1024 * 1024;
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder()
                //设置连接超时时间
                .connectTimeout(15, TimeUnit.SECONDS)
                //设置写入超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                //设置读取超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        mOkHttpClient = builder.build();
    }

    private void initEvent() {
        typeGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The constant goes first so that a missing pageType extra (null) falls to the
                // search branch instead of throwing.
                if ("select".equals(pageType)) {
                    // Position i maps straight into typeList because the adapter shows the same
                    // list in the same order.
                    intent.putExtra("typeName", typeList.get(i));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    intent.putExtra("type", typeList.get(i));
                    intent.setClass(QzTypeActivity.this, SearchGroupActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both recognised ids open XcbstFabuActivity and differ only in the "type" extra. finish
        // runs for every click, including ids the switch does not match.
        Intent intent = new Intent(this, XcbstFabuActivity.class);
        switch (view.getId()) {
            case R.id.need_tv:
                intent.putExtra("type", "need");
                startActivity(intent);
                break;
            case R.id.provide_tv:
                intent.putExtra("type", "provide");
                startActivity(intent);
                break;
        }
        finish();
    }

    private void getTypeList() {
        //创建一个Request
        final Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString() + "category/24")
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
//请求加入调度
        call.enqueue(new okhttp3.Callback() {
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
                // The body is read as raw bytes and decoded as UTF-8 whatever the HTTP status. A
                // non-JSON error page lands in the JSONException branch.
                byte[] b = response.body().bytes();
                final String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    // getString also accepts a numeric code, so {"code":200} yields "200" and
                    // passes the check below.
                    String codeStr = dataJson.getString("code");
                    // The value is discarded, but the call still throws when "msg" is missing,
                    // which sends the response to the parse-failure toast.
                    dataJson.getString("msg");
                    // Any other code is ignored without a message, leaving the grid as it was.
                    if (codeStr.equals("200")) {
                        JSONArray dataArray = dataJson.getJSONArray("data");
                        // The new list is built on the OkHttp thread and only handed to the
                        // adapter from the UI thread below.
                        typeList = new ArrayList<String>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = (JSONObject) dataArray.get(i);
                            typeList.add(obj.getString("name"));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gdAdapter.refreshData(typeList);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.toastCenter(getBaseContext(), "数据解析失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    class TypeGdAdapter extends BaseAdapter {
        private List<String> mList;
        private Context mContext;
        private LayoutInflater inflater;

        public TypeGdAdapter(Context context, List<String> mList) {
            this.mContext = context;
            this.mList = mList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list (no intent extra and no response yet) counts as zero cells, so getView
            // is not called for it.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_qz_gd, parent, false);
            TextView txt = (TextView) view.findViewById(R.id.text);
            if (mList != null) {
                txt.setText(mList.get(position));
            }
            return view;
        }

        /**
         * Swaps the backing list by reference and redraws. It must be called on the UI thread.
         */
        public void refreshData(ArrayList<String> typList) {
            this.mList = typList;
            notifyDataSetChanged();
        }
    }
}
