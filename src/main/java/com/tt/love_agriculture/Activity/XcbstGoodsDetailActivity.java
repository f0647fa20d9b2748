/*
 * Shows a web detail page for an item passed in the launching Intent under "XcbstGoodsDetail",
 * whose class is chosen by the "num" extra: 0 reads an SsgyModel and 1 reads an
 * SCXCBSTBean.DataBean. initView copies the chosen item's detail URL and product type into the
 * inherited WebActivity fields and registers this activity as the goods listener before the base
 * view is built. Events from the page then come back through the GoodsOperateListener methods. The
 * contact event dials the item's phone number, and the collect event posts a favourite record to
 * the server's fav/save endpoint. Every callback that reads an item uses xcbstParam when it is
 * non-null and falls back to xcbstParams otherwise.
 */
package com.tt.love_agriculture.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.FavEntity;
import com.tt.love_agriculture.bean.SCXCBSTBean;
import com.tt.love_agriculture.callback.GoodsOperateListener;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class XcbstGoodsDetailActivity extends WebActivity implements GoodsOperateListener {
    /**
     * Kept so initView can read both the "num" flag and the serialized item from the same
     * launching Intent.
     */
    private Intent intent;
    private SsgyModel xcbstParam;
    private SCXCBSTBean.DataBean xcbstParams;
    /**
     * Refreshed from the "usrInfo" preferences on every collect request, so a login made after
     * this screen opened is still picked up.
     */
    private String tokenStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        intent = getIntent();
        // The default of 3 matches neither branch, so a launch without "num" leaves both items
        // null and the page is never set up.
        int i = getIntent().getIntExtra("num",3);
        if (i == 0){
            xcbstParam = (SsgyModel) intent.getSerializableExtra("XcbstGoodsDetail");
        }else if (i ==1){
            xcbstParams = (SCXCBSTBean.DataBean) intent.getSerializableExtra("XcbstGoodsDetail");
        }
        // If neither item could be read, super.initView() is not reached and no URL is loaded.
        if (xcbstParam != null) {
            url = xcbstParam.goodsDetailUrl;
            Log.e("aaa",xcbstParam.goodsDetailUrl);
            allowGoBack = true;
            // Routes the page's goods events (purchase, cart, evaluate, contact, collect) to this
            // activity's On* methods.
            mGoodsListener = this;
            title = xcbstParam.getProducttype();
            super.initView();
        } else if (xcbstParams != null){
            url = xcbstParams.goodsDetailUrl;
            allowGoBack = true;
            mGoodsListener = this;
            title = xcbstParams.getProducttype();
            super.initView();
        }
    }

    @Override
    public void OnPurchase(String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {
    }

    @Override
    public void OnAddShopCart(String prodcategory, String prodparams, String brand, String organicstatus, String nutritiontype, String merchandiseno, String number) {
    }

    @Override
    public void OnAllEvaluate() {
    }

    @Override
    public void OnContactHim() {
        // Assumes exactly one of the two items was loaded in initView; the DataBean is used only
        // when the SsgyModel is absent.
        if (xcbstParam == null){
            LittleUtil.callPhone(this,xcbstParams.getPhonenumber());
        }else {
            LittleUtil.callPhone(this,xcbstParam.getPhonenumber());
        }
    }

    @Override
    public void OnCollectGoods(boolean isCollect) {
        //请求收藏或取消收藏的接口
        requestCollectOrNot(isCollect);
    }

    /**
     * Builds a FavEntity with favtype "7" and the item id as host, serializes it with Gson, and
     * posts it with the stored token. Removing a favourite differs from adding one only by status
     * "9".
     */
    private void requestCollectOrNot(boolean isCollect) {
        Log.e("hjy",isCollect+"");
        SharedPreferences userInfoPreferences = getSharedPreferences("usrInfo",
                Context.MODE_PRIVATE);
        // An empty token is sent as-is when the user has never logged in.
        tokenStr = userInfoPreferences.getString("token", "");
        String jsonStr;
        if (isCollect) {
            FavEntity favEntity = new FavEntity();
            favEntity.favtype = "7";
            favEntity.host = xcbstParam == null ? xcbstParams.getId() : xcbstParam.id;
            jsonStr = new Gson().toJson(favEntity);
        } else {
            FavEntity favEntity = new FavEntity();
            if (xcbstParam == null){
                favEntity.host = xcbstParams.getId();
                favEntity.favtype = "7";
                favEntity.status = "9";
                jsonStr = new Gson().toJson(favEntity);
            } else {
                favEntity.host = xcbstParam.id;
                favEntity.favtype = "7";
                favEntity.status = "9";
                jsonStr = new Gson().toJson(favEntity);
            }

        }

        // getExternalCacheDir() can return null when external storage is unavailable; the internal
        // cache dir is used then.
        File sdcache = getExternalCacheDir();
        // The 10 MiB response cache below needs a directory, so the internal cache directory
        // replaces a missing external one.
        if (sdcache == null) sdcache = getCacheDir();

        // 10 * 1024 * 1024 = 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024;
        // A new client and cache are built on every collect or uncollect tap.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));
        OkHttpClient mOkHttpClient = builder.build();

        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), jsonStr);//创建请求的参数body
        Request request = new Request.Builder()
                .addHeader("token",tokenStr)
                .url(getString(R.string.http_url_required).toString() + "fav/save")//地址
                .post(formBody)//参数
                .build();


                Call call = mOkHttpClient.newCall(request);

                // Runs on an OkHttp background thread, so UI work is posted back; a failure is
                // reported with a toast.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(XcbstGoodsDetailActivity.this, "操作失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The whole body is read and decoded as UTF-8 before being parsed as JSON.
                        byte[] b = response.body().bytes();
                        String info = new String(b, "UTF-8");

                        try {
                            JSONObject object = new JSONObject(info);

                            // A "200" code is only logged and no UI changes. A missing "code" or a
                            // non-JSON body throws JSONException, which is caught below.
                            if (object.getString("code").equals("200")){
                                Log.e("hjy","aaa");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                 });
    }

    @Override
    public void rightBtnClick() {
        // The title bar's right button only shows a fixed toast on this screen.
        ToastUtil.showToast(this, "右侧按钮点击");
    }
}
