/*
 * Shows the user's favourites in a grid filled from the server's fav/list endpoint. onCreate binds
 * the views, then initData attaches the adapter and starts the first request, then initEvent wires
 * the clicks. Tapping an item opens YzscGoodsDetailActivity with a detail URL built from the item
 * id and the stored token. The search icon opens SearchActivity, and any RESULT_OK that comes back
 * triggers a reload. goodsList is shared by the adapter and the item-click handler and is replaced
 * each time a load succeeds.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.YzscCollectWalletAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.MyGridView;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsBean;
import com.tt.love_agriculture.bean.YzscCollectBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：收藏夹
 */
public class YzscCollectWalletActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchBtn;
    private TextView titleTv;
    private ImageView returnBtn;
    private MyGridView collectGridview;
    private YzscCollectWalletAdapter mAdapter;
    /**
     * Starts empty so the adapter has a list before the first response. onResponse replaces it
     * rather than filling it, so the click handler must read this field, not an older reference.
     */
    private List<YzscCollectBean.CollectBean> goodsList = new ArrayList<>();
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_collect_wallet);
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView) this.findViewById(R.id.title_tv);
        returnBtn = (ImageView) this.findViewById(R.id.backBtn);
        collectGridview = (MyGridView) this.findViewById(R.id.collect_grid);
        searchBtn = (ImageView) this.findViewById(R.id.search_iv);

    }

    @SuppressLint("WrongConstant")
    private void initData() {
        mIntent = getIntent();
        mAdapter = new YzscCollectWalletAdapter(this, goodsList);
        collectGridview.setAdapter(mAdapter);
        titleTv.setText("收藏夹");
        searchBtn.setVisibility(View.VISIBLE);
        // The list is requested only after the adapter is attached, so the response always has an
        // adapter to refresh.
        requestCollectList();
    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        collectGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences userInfoPreferences = getSharedPreferences("usrInfo",
                        Context.MODE_PRIVATE);
                String tokenStr = userInfoPreferences.getString("token", "");
                // Position i indexes goodsList, which matches the grid because the same list was
                // just handed to refreshList.
                GoodsBean bean = goodsList.get(i).hostDetail;
                // The detail URL is rebuilt on each tap and written into the bean itself. For
                // example, with id 12 and token "t" it becomes the h5_url resource followed by
                // "goodsDetail.html?id=12&token=t".
                bean.goodsDetailUrl = getString(R.string.h5_url) + "goodsDetail.html?id=" + bean.id + "&token=" + tokenStr;
                Intent intent = new Intent();
                intent.putExtra("GoodsDetail",bean);
                // Flags the detail screen to read the "GoodsDetail" extra as a GoodsBean.
                intent.putExtra("num",0);
                intent.setClass(YzscCollectWalletActivity.this,YzscGoodsDetailActivity.class);
                startActivity(intent);

            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.search_iv:
                Intent intent = new Intent();
                intent.putExtra("type","yzsccollect");
                intent.setClass(this, SearchActivity.class);
                // Request code 102 is not checked in onActivityResult, so any RESULT_OK reloads
                // the favourites.
                startActivityForResult(intent, 102);
                break;
            default:
                break;
        }
    }

    /**
     * 请求收藏列表
     */
    private void requestCollectList() {
        // The progress dialog is dismissed in both the error and response callbacks, so every
        // request clears it.
        showProgressDialog();
        // No form fields are sent; the request carries only what OkHttpClientManager adds.
        HashMap<String, String> params = new HashMap<>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "fav/list",
                this, params, new OkHttpClientManager.ResultCallback<YzscCollectBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(YzscCollectWalletActivity.this, "获取收藏列表失败");
                    }

                    @Override
                    public void onResponse(YzscCollectBean response) {
                        dismissPgDialog();
                        // Code 200 replaces the list, 204 asks the user to log in, and any other
                        // code shows the server's msg. A 200 response without a page keeps the
                        // current list.
                        switch (response.code) {
                            case 200:
                                if (response != null && response.page != null) {
                                    goodsList = response.page.list;
                                    mAdapter.refreshList(goodsList);
                                }
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(YzscCollectWalletActivity.this);
                                break;
                            default:
                                ToastUtil.showToast(YzscCollectWalletActivity.this, response.msg);

                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after any child screen returns RESULT_OK, whichever request started it.
        if (resultCode == RESULT_OK) {
            requestCollectList();
        }
    }
}
