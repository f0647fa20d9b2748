/*
 * Shows the list returned by the expert/list endpoint for the category passed as the "info"
 * argument, and tapping a row opens NyjtVideoListActivity with that row's id. All instances share
 * one static OkHttpClient with an on-disk cache, built when the first view is created. The request
 * is sent only when arguments exist. Its reply is parsed into ZJModel objects off the UI thread;
 * then nyjtList is replaced and a new adapter is bound on the UI thread. Each reply replaces the
 * list rather than extending it.
 */
package com.tt.love_agriculture.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tt.love_agriculture.Activity.NyjtVideoListActivity;
import com.tt.love_agriculture.Adapter.NyjtHomeAdapter;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class NyjtHomeFragment extends BasicFragment implements View.OnClickListener{

    private ListView commonLv;
    private NyjtHomeAdapter mAdapter;
    private int currentPage = 1;
    private final int PAGE_NUM = 10;

    /**
     * Content type for the hand-built form body in postRequestInfor.
     */
    public final static MediaType JSON = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    private OkHttpClient mOkHttpClient;
    // One client, and so one Cache on the cache dir, for all instances.
    private static OkHttpClient sharedClient;

    /**
     * Static, so it holds the info of the most recently created instance and is shared by all
     * instances.
     */
    private static String typeStr;

    /**
     * Backs every adapter built here and the row click lookup by position.
     */
    List<ZJModel> nyjtList = new ArrayList<>();

    public static NyjtHomeFragment newInstance(String info) {
        typeStr = info;
        Bundle args = new Bundle();
        NyjtHomeFragment fragment = new NyjtHomeFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_listview, null);

        initOkHttpClient();

        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        commonLv = view.findViewById(R.id.swipe_target);

        mAdapter = new NyjtHomeAdapter(getContext(), nyjtList);
        commonLv.setAdapter(mAdapter);
    }

    private void initData() {
        // An instance made without newInstance has no arguments, sends no request and stays empty.
        if(getArguments() != null) {
            postRequestInfor();
        }
    }

    private void initEvent() {
        commonLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Position i indexes nyjtList directly, so rows must line up with the list the
                // adapter was given.
                intent.putExtra("id",nyjtList.get(i).getId());
                intent.setClass(getActivity(),NyjtVideoListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:break;
        }
    }

    private void initOkHttpClient() {
        if (sharedClient == null) {
            File sdcache = getActivity().getExternalCacheDir();
            // Falls back to the internal cache dir when the external one is unavailable.
            if (sdcache == null) sdcache = getActivity().getCacheDir();
            // 10*1024*1024 = 10,485,760 bytes, the cache's maximum size.
            int cacheSize = 10*1024*1024;
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(20,TimeUnit.SECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)
                    .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

            sharedClient = builder.build();
        }
        mOkHttpClient = sharedClient;
    }

    //提交信息获取内容
    private void postRequestInfor(){
        String tokenStr = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token", "");
        // The form string is built by hand: order is fixed at 1 and the info argument is appended
        // as given, without URL encoding.
        String json = "order=1&avcateory="+getArguments().getString("info");
        RequestBody formBody = RequestBody.create(JSON,json);
        final Request request = new Request.Builder()
                .url(getString(R.string.http_url_required).toString()+"expert/list")
                .addHeader("token", tokenStr)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The toast is posted only while the fragment still has an activity; the log line
                // is written either way.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.toastCenter(activity, "请检查网络连接...");
                        }
                    });
                }
                LogUtil.log("请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] b = response.body().bytes();
                // The raw bytes are decoded as UTF-8 regardless of the charset the response
                // declares.
                String info = new String(b, "UTF-8");
                LogUtil.log(info);
                try {
                    JSONObject dataJson = new JSONObject(info);
                    // code is read as a string and compared to "200"; any other code leaves the
                    // current list untouched.
                    String codeStr = dataJson.getString("code");
                    // The value is discarded, but a missing msg key still throws and ends in the
                    // catch below.
                    dataJson.getString("msg");
                    if(codeStr.equals("200")) {
                        JSONObject pageObj = dataJson.getJSONObject("page");
                        final JSONArray dataArray = pageObj.getJSONArray("list");
                        // The items are built here, off the UI thread, and nyjtList is only
                        // changed on the UI thread.
                        final List<ZJModel> newList = new ArrayList<>();
                        for(int i=0;i<dataArray.length();i++) {
                            // Each array element is turned back into JSON text and mapped onto
                            // ZJModel by Gson.
                            Gson gson = new Gson();
                            ZJModel temModel = gson.fromJson(dataArray.get(i).toString(),ZJModel.class);
                            newList.add(temModel);
                        }
                        final Activity activity = getActivity();
                        // If the fragment was detached while parsing, the result is dropped.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nyjtList.clear();
                                nyjtList.addAll(newList);
                                // A new adapter is bound on each reply, with the activity as its
                                // context.
                                mAdapter = new NyjtHomeAdapter(activity, nyjtList);
                                commonLv.setAdapter(mAdapter);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only logged, and the list keeps its
                    // previous contents.
                    e.printStackTrace();
                }
            }
        });
    }

}
