/*
 * Shows a goods detail web page through WebActivity and handles the goods actions reported through
 * GoodsOperateListener. The goods arrives in the intent under "GoodsDetail" as a GoodsBean when
 * "num" is 0, or as a collection list item when it is 1. Later methods take the id from whichever
 * of goodsParam and goodsParams is non-null. Buying builds a one-item GoodsOrderBean and opens the
 * confirm page. Adding to the cart and toggling the favourite post JSON through
 * OkHttpClientManager, and viewing all evaluations loads an H5 page in the same web view through
 * mHandler.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.CollectionShopBean;
import com.tt.love_agriculture.bean.FavEntity;
import com.tt.love_agriculture.bean.GoodsBean;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.ShopCartBean;
import com.tt.love_agriculture.callback.GoodsOperateListener;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页
 */
public class YzscGoodsDetailActivity extends WebActivity implements GoodsOperateListener {
    /**
     * Set only when "num" is 0; otherwise goodsParams supplies the id and fields.
     */
    private GoodsBean goodsParam;
    private CollectionShopBean.PageBean.ListBean goodsParams;
    /**
     * The launching intent is kept so OnPurchase can retarget it with setClass and pass its extras
     * on to the confirm page.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 加载商品的全部评价页面
    private Handler mHandler = new Handler(){
        // The handler is built at field initialisation on the main thread with the no-argument
        // Handler constructor, so this runs on the main looper. Web view calls stay on that thread
        // whichever thread calls OnAllEvaluate.
        @Override
        public void dispatchMessage(Message msg) {

            SharedPreferences sPreferences =getSharedPreferences("usrInfo", MODE_PRIVATE);
            String tokenStr = sPreferences.getString("token", "");
            // A missing token only shows a toast; the page is still loaded, with an empty token
            // parameter.
            if(TextUtils.isEmpty(tokenStr)){
                ToastUtil.showToast(YzscGoodsDetailActivity.this, "用户未登录");
            }
            setPageTitle("商品评价");
            // For a collection item the id comes from its host detail, converted with
            // String.valueOf.
            String goodsId = goodsParam != null ? goodsParam.id : String.valueOf(goodsParams.getHostDetail().getId());
            loadWeb(getString(R.string.h5_url) + "allPinglun.html?id=" + goodsId + "&token=" + tokenStr);
            super.dispatchMessage(msg);
        }
    };

    @Override
    public void initView() {
        intent = getIntent();
        // The default of 5 matches neither branch, so with any "num" other than 0 or 1 neither
        // field is set and super.initView is never called.
        int i = getIntent().getIntExtra("num", 5);
        if (i == 0) {
            goodsParam = (GoodsBean) intent.getSerializableExtra("GoodsDetail");
        } else if (i == 1) {
            goodsParams = (CollectionShopBean.PageBean.ListBean) intent.getSerializableExtra("GoodsDetail");
            Log.e("yzsc", new Gson().toJson(goodsParams));
        }

        if (goodsParam != null) {
            // url, allowGoBack, mGoodsListener and title are assigned before super.initView(), so
            // they are already in place when the base setup runs.
            url = goodsParam.goodsDetailUrl;
            allowGoBack = true;
            mGoodsListener = this;
            Log.e("yzsc", goodsParam.goodsDetailUrl);

            title = "商品详情";
            super.initView();
        } else if (goodsParams != null) {
            url = goodsParams.goodsDetailUrl;
            allowGoBack = true;
            mGoodsListener = this;
            title = "商品详情";
            Log.e("yzsc", goodsParams.goodsDetailUrl);
            super.initView();
        }
    }

    @Override
    public void OnPurchase(String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {
        if (!isUserLogin()) {
            Intent logIntent = new Intent(this, LoginActivity.class);
            startActivity(logIntent);
        } else {
            // For a collection item a minimal GoodsBean is built from the host detail with only
            // the id, name, head picture and current price filled.
            GoodsBean goods = goodsParam;
            if (goods == null) {
                goods = new GoodsBean();
                goods.id = goodsParams.getHostDetail().getId();
                goods.name = goodsParams.getHostDetail().getName();
                goods.headpic = goodsParams.getHostDetail().getHeadpic();
                goods.currentprice = goodsParams.getHostDetail().getCurrentprice();
            }
            GoodsOrderBean bean = generateOrderList(goods, prodcategory, prodparams, brand, organicstatus, nutritiontype, merchandiseno, number);
            // The intent is null only if initView never ran. In that case the order is built but
            // neither stored nor opened.
            if (intent != null) {
                MainConstant.goodsOrderBean = bean;
                intent.setClass(this, YzscConfirmOrderActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void OnAddShopCart(String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {
        if (!isUserLogin()) {
            Intent logIntent = new Intent(this, LoginActivity.class);
            startActivity(logIntent);
        } else {
            requestAddShopCart(prodcategory, prodparams, brand, organicstatus, nutritiontype, merchandiseno, number);
        }
    }

    @Override
    public void OnAllEvaluate() {
        // The message carries no data; it only moves the evaluation page load onto mHandler.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void OnContactHim() {
        LittleUtil.callPhone(this, "1111111111");
    }

    @Override
    public void OnCollectGoods(final boolean isCollect) {
        if (!isUserLogin()) {
            Intent logIntent = new Intent(this, LoginActivity.class);
            startActivity(logIntent);
        } else {
            requestCollectOrNot(isCollect);
        }
    }

    /**
     * Builds an order with a single line. The total is currentprice times number, so "12.5" and
     * "3" give 37.5 and payprice "37.5". A non-numeric price or quantity throws
     * NumberFormatException here.
     */
    private GoodsOrderBean generateOrderList(final GoodsBean goodsBean, String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {

        float totalPrice = 0.0f;

        GoodsOrderBean bean = new GoodsOrderBean();
        List<GoodsOrder> goodsList = new ArrayList<>();
        GoodsOrder goods = new GoodsOrder();
        goods.goodsid = goodsBean.id;
        goods.goodsnum = number;
        goods.goodsprice = goodsBean.currentprice;
        goods.prodcategory = prodcategory;
        goods.prodparams = prodparams;
        goods.brand = brand;
        goods.organicstatus = organicstatus;
        goods.nutritiontype = nutritiontype;
        goods.merchandiseno = merchandiseno;
        goods.goodsinfo = goodsBean;

        totalPrice += Float.parseFloat(goodsBean.currentprice) * Integer.parseInt(goods.goodsnum);

        goodsList.add(goods);

        bean.goods = goodsList;
        bean.payprice = "" + totalPrice;
        return bean;
    }

    private void requestAddShopCart(String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {
        ShopCartBean cartBean = new ShopCartBean();
        // cartBean.goods below is goodsParam itself, so it is null when the page was opened from a
        // collection item; only goodsid is filled in both cases.
        cartBean.goodsid = goodsParam != null ? goodsParam.id : String.valueOf(goodsParams.getHostDetail().getId());
        cartBean.goodsnum = number;
        cartBean.prodcategory = prodcategory;
        cartBean.prodparams = prodparams;
        cartBean.brand = brand;
        cartBean.organicstatus = organicstatus;
        cartBean.nutritiontype = nutritiontype;
        cartBean.merchandiseno = merchandiseno;
        cartBean.goods = goodsParam;

        String jsonStr = new Gson().toJson(cartBean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required)+"shoppingtrolley/save", YzscGoodsDetailActivity.this, jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(YzscGoodsDetailActivity.this, "添加购物车失败");
                    }
                    @Override
                    public void onResponse(ResponseBean response) {
                        // Any code other than 200 shows the server's msg as the toast.
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(YzscGoodsDetailActivity.this, "添加购物车成功");
                                break;
                            default:
                                ToastUtil.showToast(YzscGoodsDetailActivity.this, response.msg);
                                break;
                        }
                    }
                });
    }

    private void requestCollectOrNot(final boolean isCollect) {
        Log.e("yzsc", isCollect + "");
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String id = sPreferences.getString("id", "");
        // An empty stored user id sends the user to login instead of making the request.
        if ("".equals(id)) {
            Intent logIntent = new Intent(this, LoginActivity.class);
            startActivity(logIntent);
        } else {
            String url;
            // isCollect chooses both the endpoint and the body: a FavEntity for fav/save, or a
            // JSON array holding the one goods id for fav/delete. An id of 42 gives "[42]".
            if (isCollect) {
                url = "fav/save";
            } else {
                url = "fav/delete";
            }

            String jsonStr;
            if (isCollect) {
                FavEntity favEntity = new FavEntity();
                favEntity.createuser = sPreferences.getString("id", "");
                favEntity.favtype = "0";
                favEntity.host = goodsParam != null ? goodsParam.id : String.valueOf(goodsParams.getHostDetail().getId());

                jsonStr = new Gson().toJson(favEntity);
            } else {
                if (goodsParam == null) {
                    jsonStr = "[" + goodsParams.getHostDetail().getId() + "]";
                    Log.e("yzsc", goodsParams.getId());
                } else {
                    jsonStr = "[" + goodsParam.id + "]";
                    Log.e("yzsc", goodsParam.id);
                }
            }
            OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + url, YzscGoodsDetailActivity.this, jsonStr,
                    new OkHttpClientManager.ResultCallback<ResponseBean>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(YzscGoodsDetailActivity.this, "请求失败");
                        }

                        @Override
                        public void onResponse(ResponseBean response) {
                            switch (response.code) {
                                case 200:
                                    collectResult(isCollect);
                                    break;
                                // Code 204 opens the login page; collectResult is called only on
                                // code 200, with the same isCollect value that was sent.
                                case 204:
                                    Intent logIntent = new Intent(YzscGoodsDetailActivity.this, LoginActivity.class);
                                    startActivity(logIntent);
                                    break;
                                default:
                                    ToastUtil.showToast(YzscGoodsDetailActivity.this, response.msg);
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void rightBtnClick() {
        ToastUtil.showToast(this, "右侧按钮点击");
    }
}
