/*
 * Filters server lists by a typed keyword, choosing the list from the "type" extra: chain stores,
 * the user's orders, or favourite goods. Each search press bumps searchSeq, clears the shared
 * result lists and fires one request. The callback drops its reply if a newer search has started,
 * otherwise it appends matching rows to resultNames and refreshes the list. For orders it also
 * adds the matching order to resultOrders at the same index. Every request fetches a full list
 * without the keyword, and matching is a case-sensitive substring test done on the device.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ChainShopBean;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.OrderListBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.YzscCollectBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索：按调用方传入的 type 搜索
 * "chainshop" 连锁店（名称、地址），"yzscorder" 我的订单（商品名称），"yzsccollect" 收藏的商品（商品名称）
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnBtn;
    private EditText searchEt;
    private Button searchBtn;
    private ListView resultLv;

    /**
     * Read once from the intent. An unknown or missing type makes the search button only clear the
     * list.
     */
    private String type;
    /**
     * Set from the trimmed text on each press. An empty keyword matches every non-null field,
     * since String.contains("") is true.
     */
    private String keyword;
    /**
     * Incremented on each search press. Each request captures the value and ignores its reply once
     * the value has moved on, so a slow earlier reply cannot mix rows into a newer result.
     */
    private int searchSeq;
    /**
     * Backing list of mAdapter, changed in place and followed by notifyDataSetChanged. Assigning a
     * new list object would detach it from the adapter.
     */
    private List<String> resultNames = new ArrayList<>();
    /**
     * Filled only by order searches, in step with resultNames, so row i of the list corresponds to
     * resultOrders.get(i).
     */
    private List<GoodsOrderBean> resultOrders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        returnBtn = (ImageView) findViewById(R.id.return_iv);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchBtn = (Button) findViewById(R.id.search_btn);
        resultLv = (ListView) findViewById(R.id.result_lv);

        type = getIntent().getStringExtra("type");
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, resultNames);
        resultLv.setAdapter(mAdapter);

        returnBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //订单结果进入订单详情
                if ("yzscorder".equals(type)) {
                    // Hands the chosen order over through the static MainConstant field rather
                    // than through the intent.
                    MainConstant.goodsOrderBean = resultOrders.get(i);
                    Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, YzscOrderDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            case R.id.search_btn:
                keyword = searchEt.getText().toString().trim();
                // Bumped before clearing, so any reply still in flight for the previous keyword is
                // discarded.
                searchSeq++;
                resultNames.clear();
                resultOrders.clear();
                // Refreshing here makes the old rows disappear while the new request runs.
                mAdapter.notifyDataSetChanged();
                if ("chainshop".equals(type)) {
                    searchChainShop();
                } else if ("yzscorder".equals(type)) {
                    searchOrder();
                } else if ("yzsccollect".equals(type)) {
                    searchCollect();
                }
                break;
        }
    }

    private void showResult() {
        mAdapter.notifyDataSetChanged();
        // An empty result shows a toast in addition to the cleared list.
        if (resultNames.size() == 0) {
            ToastUtil.showToast(this, "没有找到相关内容");
        }
    }

    /**
     * 204 未登录时弹出登录框，其他失败提示 msg
     */
    private boolean isSuccess(ResponseBean response) {
        // Used by the order and favourite searches. The chain-store search checks only for 200, so
        // a 204 there shows msg instead of the login dialog.
        if (response.code == 204) {
            LittleUtil.showIsLoginDialog(this);
            return false;
        } else if (response.code != 200) {
            ToastUtil.showToast(this, response.msg);
            return false;
        }
        return true;
    }

    private void searchChainShop() {
        final int seq = searchSeq;
        // Posts an empty form and filters the whole returned page locally.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "chainstore/list", this, new HashMap<String, String>(),
                new OkHttpClientManager.ResultCallback<ChainShopBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(SearchActivity.this, "搜索失败");
                    }

                    @Override
                    public void onResponse(ChainShopBean response) {
                        if (seq != searchSeq) {
                            return;
                        }
                        if (response.code != 200) {
                            ToastUtil.showToast(SearchActivity.this, response.msg);
                            return;
                        }
                        if (response.getPage() != null) {
                            for (ChainShopBean.ChainBean shop : response.getPage()) {
                                // A store matches on either its name or its address. The row shows
                                // the name and the address on two lines.
                                if (contains(shop.name) || contains(shop.address)) {
                                    resultNames.add(shop.name + "\n" + shop.address);
                                }
                            }
                        }
                        showResult();
                    }
                });
    }

    private void searchOrder() {
        final int seq = searchSeq;
        HashMap<String, String> params = new HashMap<>();
        // Only page 1 with limit 100 is requested, so matches are looked for among at most the
        // first 100 orders returned.
        params.put("page", "1");
        params.put("limit", "100");
        params.put("status", "");
        params.put("order", "0");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "userorder/list", this, params,
                new OkHttpClientManager.ResultCallback<OrderListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(SearchActivity.this, "搜索失败");
                    }

                    @Override
                    public void onResponse(OrderListBean response) {
                        if (seq != searchSeq) {
                            return;
                        }
                        if (!isSuccess(response)) {
                            return;
                        }
                        if (response.page != null && response.page.list != null) {
                            for (GoodsOrderBean order : response.page.list) {
                                for (GoodsOrder goods : order.goods) {
                                    if (goods.goodsinfo != null && contains(goods.goodsinfo.name)) {
                                        resultNames.add(goods.goodsinfo.name + "\n订单编号：" + order.orderno);
                                        resultOrders.add(order);
                                        // The break keeps one row per order even when several of
                                        // its goods match. The row shows the first matching goods
                                        // name.
                                        break;
                                    }
                                }
                            }
                        }
                        showResult();
                    }
                });
    }

    private void searchCollect() {
        final int seq = searchSeq;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "1");
        // As with orders, only the first 100 favourites returned are searched.
        params.put("limit", "100");
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "fav/list", this, params,
                new OkHttpClientManager.ResultCallback<YzscCollectBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(SearchActivity.this, "搜索失败");
                    }

                    @Override
                    public void onResponse(YzscCollectBean response) {
                        if (seq != searchSeq) {
                            return;
                        }
                        if (!isSuccess(response)) {
                            return;
                        }
                        if (response.page != null && response.page.list != null) {
                            for (YzscCollectBean.CollectBean collect : response.page.list) {
                                // Favourites without hostDetail are skipped. The second line is
                                // currentprice formatted with money_type_str.
                                if (collect.hostDetail != null && contains(collect.hostDetail.name)) {
                                    resultNames.add(collect.hostDetail.name + "\n" + String.format(getString(R.string.money_type_str), collect.hostDetail.currentprice));
                                }
                            }
                        }
                        showResult();
                    }
                });
    }

    /**
     * Null fields never match. The test is case-sensitive and uses the keyword from the last
     * press.
     */
    private boolean contains(String text) {
        return text != null && text.contains(keyword);
    }
}
