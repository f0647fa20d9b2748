/*
 * Shows the first goods item of one order and lets the user file a return request for it. onCreate
 * binds the views, takes the order from the static MainConstant.goodsOrderBean (a field
 * RejectedGoodsListActivity also fills), and draws the summary. Tapping the reason row opens a
 * one-column picker that stores the chosen text in memo. The OK button validates memo, the
 * description and the order, then posts a JSON SalesReturnEntity to userorder/addsalereturn. A 200
 * reply opens the return list and closes this screen.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.OrderInfoBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.SalesReturnEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货
 */
public class RejectedGoodsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv,goodsTitleTv,goodsTypeTv,onePriceTv,goodsNumTv,memoTv;
    private EditText describeEt;
    private ImageView returnBtn,oneImgIv;
    private Button okBtn;

    private Intent mIntent;
    /**
     * The order being returned. refreshView reads goods.get(0), so it must carry at least one
     * goods entry.
     */
    private GoodsOrderBean orderBean;
    /**
     * Reason text picked in the picker. It stays null until a choice is made, and checkData treats
     * null as not chosen.
     */
    private String memo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_rejected_goods);
        // initView must run before initData, because refreshView writes into the views it binds.
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        returnBtn = (ImageView) findViewById(R.id.return_iv);

        okBtn = (Button) findViewById(R.id.ok_btn);

        goodsTitleTv = (TextView) findViewById(R.id.goods_title_tv);
        goodsTypeTv = (TextView) findViewById(R.id.class_type_tv);
        onePriceTv = (TextView) findViewById(R.id.detail_price_tv);
        goodsNumTv = (TextView) findViewById(R.id.goods_num_tv);
        describeEt = (EditText) findViewById(R.id.reject_introduction_tv);
        memoTv = (TextView) findViewById(R.id.reject_reson_tv);
        oneImgIv = (ImageView) findViewById(R.id.goods_ic_iv);
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        mIntent = getIntent();
        // The order comes from a static field, not from the intent, so whoever starts this screen
        // must set MainConstant.goodsOrderBean first.
        orderBean = MainConstant.goodsOrderBean;

        titleTv.setText("订单详情");

        refreshView(orderBean);
    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        memoTv.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        // Only the three views registered in initEvent reach this switch.
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            case R.id.reject_reson_tv:
                // The picker's returned index maps into this resource array's order, so reordering
                // the array changes which reason each index means.
                String[] memos = getResources().getStringArray(R.array.reject_goods_memo);
                ShowPickerView(memos);
                break;
            case R.id.ok_btn:
                if(checkData()){
                    requestRejectGoods(orderBean);
                }
                break;
        }
    }

    /**
     * Conditions are checked in order and only the first failure is toasted. For example, with a
     * reason picked but a blank description, it shows "请填写退款说明" and returns false. It returns true
     * only when all three checks pass.
     */
    private boolean checkData() {
        boolean flag = false;
        if(TextUtils.isEmpty(memo)){
            ToastUtil.showToast(this,"请选择退款原因");
        }else if(TextUtils.isEmpty(describeEt.getText().toString())){
            ToastUtil.showToast(this,"请填写退款说明");
        }else if(orderBean == null){
            ToastUtil.showToast(this,"商品数据为空，请联系管理员");
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * 申请退货
     *
     * @param orderBean
     */
    private void requestRejectGoods(GoodsOrderBean orderBean) {
        showProgressDialog();
        // The payload combines the picked reason (memo), the order number, and the typed
        // description (saledesc).
        SalesReturnEntity rejectBean = new SalesReturnEntity();
        rejectBean.memo = memo;
        rejectBean.orderno = orderBean.orderno;
        rejectBean.saledesc = describeEt.getText().toString();

        Gson gson = new Gson();
        String jsonStr = gson.toJson(rejectBean);
        // The endpoint is the base URL string resource plus a path, and the body is the raw JSON
        // string.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "userorder/addsalereturn", this, jsonStr,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(RejectedGoodsActivity.this, "请求失败");
                        dismissPgDialog();
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        // Any code other than 200 shows the server's msg and keeps the form open,
                        // so the user can resubmit.
                        switch (response.code) {
                            case 200:
                                // On success the list screen opens and this one finishes, so Back
                                // does not return to a form already submitted.
                                Intent intent = new Intent();
                                intent.setClass(RejectedGoodsActivity.this, RejectedGoodsListActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(RejectedGoodsActivity.this, response.msg);
                                break;
                        }
                    }
                });
    }

    private void ShowPickerView(String[] memos) {
        // The array is copied into a List because setPicker takes a List, and the select callback
        // indexes this same list.
        final List<String> memoList = new ArrayList<>();
        for (String m : memos) {
            memoList.add(m);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                memo = memoList.get(options1);
                // Only options1 is meaningful because the picker has a single level. The chosen
                // text is both stored for submission and shown in the reason row.
                memoTv.setText(memo);
            }
        }).setTitleText("退货原因")
                .setDividerColor(Color.DKGRAY)
                .setTextColorCenter(Color.DKGRAY) //设置选中项的颜色
                .setContentTextSize(20)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .build();

        // The picker is single-level, so option2 and option3 in the callback carry no selection.
        pvOptions.setPicker(memoList);//一级选择器
        pvOptions.show();
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        // Fetches userorder/info/<orderno>. On a 200 reply with a non-null userorder, it redraws
        // the summary through refreshView.
        showProgressDialog();
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "userorder/info/" + orderBean.orderno, this, new OkHttpClientManager.ResultCallback<OrderInfoBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(RejectedGoodsActivity.this, "获取订单详情失败");
            }

            @Override
            public void onResponse(OrderInfoBean response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        if (response.userorder != null) {

                            refreshView(response.userorder);
                        } else {
                            ToastUtil.showToast(RejectedGoodsActivity.this, "获取订单详情失败");
                        }
                        break;
                    default:
                        ToastUtil.showToast(RejectedGoodsActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * Draws only the first goods entry of the order and ignores any others. An empty goods list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    private void refreshView(GoodsOrderBean bean) {
        goodsTitleTv.setText(bean.goods.get(0).goodsinfo.name);
        goodsTypeTv.setText("颜色分类：" + bean.goods.get(0).prodcategory);
        // The price is formatted through the money_type_str format resource, with goodsprice as
        // its argument.
        onePriceTv.setText(String.format(getString(R.string.money_type_str), bean.goods.get(0).goodsprice));
        goodsNumTv.setText("X" + bean.goods.get(0).goodsnum);

        /******************加载图片*****************/
        loadImage(bean.goods.get(0).goodsinfo.headpic, oneImgIv);
    }
}
