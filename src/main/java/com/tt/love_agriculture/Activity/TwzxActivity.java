/*
 * Lists picture-and-text articles fetched from cms/list and opens a detail screen for the tapped
 * one. onCreate wires the back button and the list, installs an empty TwzxAdapter and starts one
 * request. The reply is checked for code "200", its page.list entries are parsed one by one with
 * Gson into TwzxModel items, and the whole list is handed to the adapter. A tap reads the item at
 * the same position from the adapter and passes its id, with flag 0, to TwzxDetailActivity.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.TwzxAdapter;
import com.tt.love_agriculture.Model.TwzxModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.net.OkHttpClientManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图文资讯列表：首页宫格“图文资讯”进入，点击条目打开资讯详情
 */
public class TwzxActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private ListView twzxLV;
    private TwzxAdapter twzxAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twzx);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        twzxLV = (ListView) findViewById(R.id.twzxLV);
        twzxLV.setOnItemClickListener(this);
        twzxAdapter = new TwzxAdapter(this);
        twzxLV.setAdapter(twzxAdapter);
        requestTwzxList();
    }

    private void requestTwzxList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order", "1");
        map.put("articleclassid", "6373877939343196160"); // 图文资讯id
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "cms/list", this, map,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtil.toastCenter(TwzxActivity.this, "请检查网络连接...");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject dataJson = new JSONObject(response);
                            // getString also turns a numeric 200 into "200", so either form
                            // passes. Any other code shows the server's msg and leaves the list as
                            // it was.
                            if (!"200".equals(dataJson.getString("code"))) {
                                LogUtil.toastCenter(TwzxActivity.this, dataJson.getString("msg"));
                                return;
                            }
                            // A missing page or list throws JSONException, which is only logged,
                            // so the list stays empty with no message.
                            JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");
                            List<TwzxModel> list = new ArrayList<>();
                            Gson gson = new Gson();
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each element is turned back into JSON text and parsed by Gson,
                                // so TwzxModel fields follow Gson's field-name mapping.
                                list.add(gson.fromJson(dataArray.get(i).toString(), TwzxModel.class));
                            }
                            // The adapter receives the full list once. This screen makes no
                            // further page requests.
                            twzxAdapter.setItems(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TwzxDetailActivity.class);
        // position indexes getItems() directly, which matches the tapped row as long as the
        // ListView has no header views.
        intent.putExtra("id", twzxAdapter.getItems().get(position).getId());
        intent.putExtra("flag", 0);
        startActivity(intent);
    }
}
