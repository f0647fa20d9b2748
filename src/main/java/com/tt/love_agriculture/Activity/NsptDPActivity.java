/*
 * Shows a store described by the launching intent's extras, lists its goods from goods/list, and
 * toggles following the store. Only the goods and the follow state go over the network; the name,
 * description, phone, address and logo come from the extras. A search term broadcast with action
 * "NsptDP" reloads the goods by name through the receiver registered in onCreate and unregistered
 * in onDestroy. Each goods item is parsed into two lists, one for the adapter and one for the
 * detail screen, and these must keep the same length and order.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.NsptGoodsAdapter;
import com.tt.love_agriculture.Model.NsptGoodsModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.SCNSPTBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 农商平台店铺页：店铺信息、店铺商品（可搜索）、关注店铺
 */
public class NsptDPActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backBtn, searchBtn;
    private ImageView logoIv;
    private TextView nameTv, descTv, phoneTv, addressTv, inforTv;
    private Button focusBtn;
    private ListView goodsLv;

    /**
     * The "id" extra; used both as the goods filter and as the host when following.
     */
    private String storeId;
    /**
     * "1" means followed; any other value, including null, shows as not followed.
     */
    private String focusFlag;
    /**
     * Read by the adapter and index-aligned with goodsBeans.
     */
    private List<NsptGoodsModel> goodsList = new ArrayList<>();
    /** 同一批商品，按商品详情页读的 extra "NsptGoodsDetail" 的类型 */
    private List<SCNSPTBean.GoodsBean> goodsBeans = new ArrayList<>();
    private NsptGoodsAdapter goodsAdapter;

    //广播
    private SearchReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nspt_dp);
        initView();
        // An empty name lists all of the store's goods on first open.
        requestGoods("");
        //接受商品搜索广播
        receiver = new SearchReceiver();
        // Stays registered until onDestroy, so searches made while another screen is on top still
        // reload this list.
        registerReceiver(receiver, new IntentFilter("NsptDP"));
    }

    private void initView() {
        Intent intent = getIntent();
        storeId = intent.getStringExtra("id");
        focusFlag = intent.getStringExtra("types");
        backBtn = (ImageButton) findViewById(R.id.back_nsptdp_btn);
        backBtn.setOnClickListener(this);
        searchBtn = (ImageButton) findViewById(R.id.search_nsptdp_btn);
        searchBtn.setOnClickListener(this);
        logoIv = (ImageView) findViewById(R.id.logo_nsptdp_iv);
        nameTv = (TextView) findViewById(R.id.name_nsptdp_tv);
        descTv = (TextView) findViewById(R.id.desc_nsptdp_tv);
        phoneTv = (TextView) findViewById(R.id.phone_nsptdp_tv);
        addressTv = (TextView) findViewById(R.id.address_nsptdp_tv);
        inforTv = (TextView) findViewById(R.id.infor_nsptdp_tv);
        inforTv.setOnClickListener(this);
        focusBtn = (Button) findViewById(R.id.focus_nsptdp_btn);
        focusBtn.setOnClickListener(this);
        goodsLv = (ListView) findViewById(R.id.goods_nsptdp_lv);
        goodsAdapter = new NsptGoodsAdapter(this, goodsList);
        goodsLv.setAdapter(goodsAdapter);
        goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent goodsIntent = new Intent(NsptDPActivity.this, NsptGoodsDetailActivity.class);
                // position indexes goodsBeans, which works because that list is filled in the same
                // loop as the adapter's list.
                goodsIntent.putExtra("NsptGoodsDetail", goodsBeans.get(position));
                startActivity(goodsIntent);
            }
        });

        // Store details come only from the extras; an absent extra leaves its text view empty.
        nameTv.setText(intent.getStringExtra("name"));
        descTv.setText(intent.getStringExtra("desc"));
        phoneTv.setText(intent.getStringExtra("phone"));
        addressTv.setText(intent.getStringExtra("address"));
        // loadImage returns early when the logo extra is empty.
        loadImage(intent.getStringExtra("logo"), logoIv);
        showFocus();
    }

    private void showFocus() {
        focusBtn.setText("1".equals(focusFlag) ? "已关注" : "关注");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_nsptdp_btn:
                finish();
                break;
            case R.id.search_nsptdp_btn:
                Intent searchIntent = new Intent(this, SearchNSPTActivity.class);
                // The value matches the action that SearchReceiver is registered for.
                searchIntent.putExtra("search", "NsptDP");
                startActivity(searchIntent);
                break;
            case R.id.infor_nsptdp_tv:
                Intent inforIntent = new Intent(this, NsptDpInforActivity.class);
                // These extras are copied from this screen's own intent, including licence, which
                // this screen does not show.
                inforIntent.putExtra("name", getIntent().getStringExtra("name"));
                inforIntent.putExtra("desc", getIntent().getStringExtra("desc"));
                inforIntent.putExtra("address", getIntent().getStringExtra("address"));
                inforIntent.putExtra("phone", getIntent().getStringExtra("phone"));
                inforIntent.putExtra("licence", getIntent().getStringExtra("licence"));
                startActivity(inforIntent);
                break;
            case R.id.focus_nsptdp_btn:
                requestFocus();
                break;
        }
    }

    /**
     * 店铺商品，name 为空时列出全部
     */
    private void requestGoods(String name) {
        // Shown for every query and dismissed on both the error and the response path.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("storeid", storeId);
        params.put("goodsname", name);
        // Only page 1 with a limit of 100 is fetched, so a store with more matching goods shows
        // the first 100.
        params.put("page", "1");
        params.put("limit", "100");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "goods/list", this, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(NsptDPActivity.this, "获取商品列表失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissPgDialog();
                        try {
                            JSONObject dataJson = new JSONObject(response);
                            if (dataJson.getInt("code") == 200) {
                                JSONArray dataArray = dataJson.getJSONObject("page").getJSONArray("list");
                                // Both lists are cleared together and only on code 200, so a
                                // failed query keeps the previous results.
                                goodsList.clear();
                                goodsBeans.clear();
                                Gson gson = new Gson();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // The same JSON item is parsed into both types, keeping the
                                    // two lists aligned.
                                    goodsList.add(gson.fromJson(dataArray.get(i).toString(), NsptGoodsModel.class));
                                    goodsBeans.add(gson.fromJson(dataArray.get(i).toString(), SCNSPTBean.GoodsBean.class));
                                }
                                goodsAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(NsptDPActivity.this, dataJson.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 关注或取消关注店铺（hosttype 8 店铺，liketype 0 关注 / 1 取消）
     */
    private void requestFocus() {
        // follow is true when the store is not yet followed. For example, focusFlag "1" sends
        // liketype 1 to unfollow, and any other value sends 0.
        final boolean follow = !"1".equals(focusFlag);
        Map<String, String> map = new HashMap<>();
        map.put("host", storeId);
        map.put("hosttype", "8");
        map.put("liketype", follow ? "0" : "1");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "focus/save", this, new Gson().toJson(map),
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(NsptDPActivity.this, getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        if (response.code == 200) {
                            // The flag flips only after a 200 response. follow was fixed when the
                            // request was sent, so a second tap before the reply sends the same
                            // action again.
                            focusFlag = follow ? "1" : "0";
                            showFocus();
                            ToastUtil.showToast(NsptDPActivity.this, follow ? "关注成功" : "已取消关注");
                        } else {
                            ToastUtil.showToast(NsptDPActivity.this, response.msg);
                        }
                    }
                });
    }

    /**
     * 商品搜索结果广播
     */
    class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("search");
            // A missing or empty extra becomes "", which lists all goods.
            requestGoods(TextUtils.isEmpty(name) ? "" : name);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
