/*
 * Searches the app server for groups by keyword and lists the hits; tapping a row opens
 * GroupProfileActivity for that group id. A search runs from the search text view, the Enter key,
 * or at launch when the intent carries a non-empty "type" extra. Each request asks for page 1 with
 * a limit of 10 and shows a progress dialog until the response arrives. A successful response
 * replaces the row list and pushes it to GroupListAdapter.
 */
package com.tt.love_agriculture.TencentIM.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.qcloud.presentation.viewfeatures.GroupInfoView;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.adpaters.GroupListAdapter;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.QzEntity;
import com.tt.love_agriculture.bean.QzListEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群聊界面
 */
public class SearchGroupActivity extends Activity implements GroupInfoView, View.OnKeyListener {
    private final String TAG = "SearchGroupActivity";
    private EditText searchInput;
    private TextView searchTv, tvNoResult;
    private ListView listView;
    private GroupListAdapter adapter;
    /**
     * Optional keyword from the launching intent; when it is non-empty it is searched as soon as
     * the screen is created.
     */
    private String typeKey;
    /**
     * Rows that item clicks index into; replaced by the response list on each successful search.
     */
    private List<QzEntity> list = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeKey = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_search_group);
        searchInput = (EditText) findViewById(R.id.inputSearch);
        tvNoResult = (TextView) findViewById(R.id.noResult);
        listView = (ListView) findViewById(R.id.list);
        adapter = new GroupListAdapter(this, R.layout.item_profile_summary, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SearchGroupActivity.this, GroupProfileActivity.class);
                intent.putExtra("isIn", true);
                // The clicked position indexes list, so list must hold the rows the adapter is
                // showing.
                intent.putExtra("identify",list.get(i).groupid);
                startActivity(intent);
            }
        });

        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSearch();
            }
        });

        searchInput.setOnKeyListener(this);
        if (!TextUtils.isEmpty(typeKey))
            requestSearchGroup(typeKey);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        requestSearch();
                        return true;
                }
        }
        return false;
    }

    /**
     * Clears the shown results before checking the keyword, so an empty keyword leaves an empty
     * list and a toast rather than old results.
     */
    public void requestSearch() {
        list.clear();
        adapter.notifyDataSetChanged();
        String key = searchInput.getText().toString();
        if (key.equals("")) {
            ToastUtil.showToast(SearchGroupActivity.this, "请输入搜索内容");
        } else {
            requestSearchGroup(key);
        }
    }

    @Override
    public void showGroupInfo(List<TIMGroupDetailInfo> groupInfos) {

    }

    private void requestSearchGroup(String key) {
        showProgressDialog();
        String encodedKey;
        try {
            // Encodes the keyword as UTF-8 so spaces and non-ASCII text survive the query string,
            // e.g. "a b" becomes "a+b".
            encodedKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this fallback to the raw keyword
            // is not expected to run.
            encodedKey = key;
        }
        String params = "keyword=" + encodedKey + "&page=1&limit=10";
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "txgroup/search?" + params, SearchGroupActivity.this, new OkHttpClientManager.ResultCallback<QzListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                dismissPgDialog();
                ToastUtil.showToast(SearchGroupActivity.this, "获取群组列表失败");
            }

            @Override
            public void onResponse(QzListEntity response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        // A null page list is treated as no results.
                        list = response.page.list != null ? response.page.list : new ArrayList<QzEntity>();
                        Log.v("chuxl","list.size->"+list.size());
                        // An empty result only shows the no-result label; a non-empty one hides
                        // the label and refreshes the adapter.
                        if (list == null || list.size() == 0) {
                            tvNoResult.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            tvNoResult.setVisibility(View.GONE);
                            adapter.refreshData(list);
                        }
                        break;
                    default:
                        ToastUtil.showToast(SearchGroupActivity.this, "获取群组列表失败->" + response.code);
                        break;
                }
            }
        });
    }

    /**
     * Created lazily on the first request and reused afterwards.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Posted to the UI thread, and the dialog is not shown once the activity is finishing.
     */
    protected void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog.Builder(SearchGroupActivity.this)
                            .setCancelable(false)
                            .create();
                }
                mProgressDialog.setTitleText("正在加载...");
                if (!isFinishing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    protected void dismissPgDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
