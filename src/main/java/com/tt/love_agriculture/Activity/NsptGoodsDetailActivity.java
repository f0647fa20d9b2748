/*
 * Shows one goods item passed in as a serialized extra, with its name, details and first picture,
 * and a bottom button that toggles whether it is a favourite. onCreate reads the item and the
 * starting favourite flag, then initView fills the views. Each button press sends one fav/save
 * request built from isCollect. Only a successful reply flips isCollect and the button text, so
 * the flag has to match the server's state for the next press to do the opposite.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.FavEntity;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.SCNSPTBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.Arrays;
import java.util.List;

/**
 * 农商平台商品详情：显示收藏列表或店铺页传来的商品（extra "NsptGoodsDetail"），
 * 底部按钮收藏或取消收藏（fav/save，favtype 8）。
 */
public class NsptGoodsDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read once in onCreate. initView and requestCollectOrNot use it without a null check, so
     * callers must always pass the extra.
     */
    private SCNSPTBean.GoodsBean goodsBean;
    private Button collectBtn;
    /**
     * 收藏列表打开时传 "num" 1：开始时是已收藏；店铺页打开时不传，按未收藏显示
     */
    private boolean isCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nspt_goods_detail);
        goodsBean = (SCNSPTBean.GoodsBean) getIntent().getSerializableExtra("NsptGoodsDetail");
        // Any value other than 1, including a missing extra (default 0), starts the page as not
        // collected.
        isCollect = getIntent().getIntExtra("num", 0) == 1;
        initView();
    }

    private void initView() {
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        collectBtn = (Button) findViewById(R.id.collect_btn);
        collectBtn.setOnClickListener(this);
        // fav_uncollect is shown while collected, so the label names the action the next press
        // will perform.
        collectBtn.setText(isCollect ? R.string.fav_uncollect : R.string.fav_collect);
        ((TextView) findViewById(R.id.goods_name_tv)).setText(goodsBean.getGoodsname());
        ((TextView) findViewById(R.id.goods_details_tv)).setText(goodsBean.getDetails());

        String picStr = goodsBean.getDetailspic();
        // 显示第一张图片，与收藏列表相同：http 地址原样使用，其他在 files/ 下
        if (!"".equals(picStr) && picStr != null) {
            // Spaces are stripped before splitting, so "a.jpg, b.jpg" yields ["a.jpg", "b.jpg"]
            // and only the first is used.
            List<String> list = Arrays.asList(picStr.replace(" ", "").split(","));
            String urlStr;
            if (list.get(0).startsWith("http")) {
                urlStr = list.get(0);
            } else {
                // A relative name such as a.jpg becomes the base URL string followed by
                // "files/a.jpg".
                urlStr = getString(R.string.http_url_required) + "files/" + list.get(0);
            }
            Glide.with(this).load(urlStr).into((ImageView) findViewById(R.id.goods_img));
        }
    }

    /**
     * 收藏发送 host、favtype；取消收藏再加 status "9"
     */
    private void requestCollectOrNot() {
        FavEntity favEntity = new FavEntity();
        favEntity.host = goodsBean.getId();
        favEntity.favtype = "8";
        // isCollect true means this press removes the favourite. Otherwise status keeps
        // FavEntity's default.
        if (isCollect) {
            favEntity.status = "9";
        }
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "fav/save", this,
                new Gson().toJson(favEntity), new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(NsptGoodsDetailActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        // Only code 200 flips the state. Other codes go to doFail and the button
                        // keeps its text, so the next press sends the same request again.
                        if (response.code == 200) {
                            isCollect = !isCollect;
                            collectBtn.setText(isCollect ? R.string.fav_uncollect : R.string.fav_collect);
                        } else {
                            OkHttpClientManager.doFail(null, response.msg, response.code + "", NsptGoodsDetailActivity.this);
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
            case R.id.collect_btn:
                requestCollectOrNot();
                break;
        }
    }
}
