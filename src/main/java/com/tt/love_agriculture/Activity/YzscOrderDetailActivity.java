/*
 * Shows one goods order and its delivery address. It starts from the order in
 * MainConstant.goodsOrderBean and an optional serialized "rejectItem" extra, then fetches the
 * order by its orderno. A successful reply replaces the local order, redraws the page and starts a
 * second request for the address by addressid. With a reject item the status line and reason text
 * come from it; otherwise the status is derived from the order's flags and a return button appears
 * for paid orders. Tapping that button writes the current order back to
 * MainConstant.goodsOrderBean before opening RejectedGoodsActivity.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.AddrBean;
import com.tt.love_agriculture.bean.AddrInfoEntity;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.OrderInfoBean;
import com.tt.love_agriculture.bean.RejectOrderBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

/**
 * 订单详情：订单取自 MainConstant.goodsOrderBean（订单列表、退货列表设置），
 * 详情从 userorder/info 获取，收货地址按 addressid 获取；从退货列表进入时带 "rejectItem"，显示退货状态。
 */
public class YzscOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv, orderStatusTv, orderNoTv, contactNameTv, telTv, detailAddrTv, totalPriceTv, rejectInfoTv;
    private ImageView returnBtn;
    private LinearLayout goodsListLL;
    private Button rejectBtn;

    private GoodsOrderBean orderBean;
    /**
     * Null unless the page was opened with the "rejectItem" extra; refreshView uses it to choose
     * between the return view and the normal order view.
     */
    private RejectOrderBean.RejectedBean rejectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_order_detail);
        // Views must be bound first, because initData writes the title at once and its request
        // callbacks fill the other views.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        returnBtn = (ImageView) findViewById(R.id.return_iv);
        orderStatusTv = (TextView) findViewById(R.id.order_status_tv);
        orderNoTv = (TextView) findViewById(R.id.order_no_tv);
        contactNameTv = (TextView) findViewById(R.id.contact_name_tv);
        telTv = (TextView) findViewById(R.id.tel_tv);
        detailAddrTv = (TextView) findViewById(R.id.detail_addr_tv);
        goodsListLL = (LinearLayout) findViewById(R.id.goods_list_ll);
        totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        rejectInfoTv = (TextView) findViewById(R.id.reject_info_tv);
        rejectBtn = (Button) findViewById(R.id.reject_btn);
    }

    private void initData() {
        titleTv.setText("订单详情");
        // Must be set before this page starts, since requestOrderDetail reads its orderno straight
        // away.
        orderBean = MainConstant.goodsOrderBean;
        rejectItem = (RejectOrderBean.RejectedBean) getIntent().getSerializableExtra("rejectItem");
        requestOrderDetail();
    }

    private void initEvent() {
        returnBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            case R.id.reject_btn:
                //申请退货
                MainConstant.goodsOrderBean = orderBean;
                Intent intent = new Intent();
                intent.setClass(this, RejectedGoodsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail() {
        showProgressDialog();
        // The URL is the base address, then "userorder/info/", then the order number; for orderno
        // "A1" it ends in "userorder/info/A1".
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "userorder/info/" + orderBean.orderno, this, new OkHttpClientManager.ResultCallback<OrderInfoBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(YzscOrderDetailActivity.this, "获取订单详情失败");
            }

            @Override
            public void onResponse(OrderInfoBean response) {
                dismissPgDialog();
                // The progress dialog is closed before branching, on both the error path and the
                // reply path. Code 200 draws the order, 204 asks the user to log in, and any other
                // code shows the server's msg.
                switch (response.code) {
                    case 200:
                        if (response.userorder != null) {
                            orderBean = response.userorder;
                            refreshView(orderBean);
                            // Chained after the detail reply because addressid is read from the
                            // refreshed order.
                            requestAddress(orderBean.addressid);
                        } else {
                            ToastUtil.showToast(YzscOrderDetailActivity.this, "获取订单详情失败");
                        }
                        break;
                    case 204:
                        LittleUtil.showIsLoginDialog(YzscOrderDetailActivity.this);
                        break;
                    default:
                        ToastUtil.showToast(YzscOrderDetailActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * 请求收货地址
     */
    private void requestAddress(String addressid) {
        // A null or empty id sends no request, so the address views keep their layout defaults.
        if (TextUtils.isEmpty(addressid)) {
            return;
        }
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "useraddress/info/" + addressid, this, new OkHttpClientManager.ResultCallback<AddrInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // Failures are only logged; the address stays blank and no toast is shown.
                e.printStackTrace();
            }

            @Override
            public void onResponse(AddrInfoEntity response) {
                if (response.code == 200 && response.useraddress != null) {
                    AddrBean addr = response.useraddress;
                    contactNameTv.setText("收货人：" + addr.contacts);
                    telTv.setText(addr.mobile);
                    // The four parts are joined with no separator, so "A", "B", "C" and "D" give
                    // "ABCD".
                    detailAddrTv.setText(addr.province + addr.city + addr.county + addr.detailaddress);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void refreshView(GoodsOrderBean bean) {
        orderNoTv.setText("订单编号：" + bean.orderno);
        // Clearing first keeps a second refresh from adding the goods rows twice.
        goodsListLL.removeAllViews();
        YzscConfirmOrderActivity.addGoodsViews(this, goodsListLL, bean.goods);
        totalPriceTv.setText("实付款：" + String.format(getString(R.string.money_type_str), bean.payprice));

        if (rejectItem != null) {
            //退货单：显示退货状态和原因
            orderStatusTv.setText(getRejectGoodsStatus(rejectItem.status));
            rejectInfoTv.setText("退货原因：" + rejectItem.memo + "\n退货说明：" + rejectItem.saledesc);
            rejectInfoTv.setVisibility(View.VISIBLE);
        } else {
            orderStatusTv.setText(getOrderStatusStr(bean));
            //已付款的订单可以申请退货
            rejectBtn.setVisibility(bean.status == 1 && "1".equals(bean.paystatus) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The checks run in order and the first match wins. For example, status 1, paystatus "1",
     * shipstatus "1" and receiptstatus "0" return "卖家已发货".
     */
    private String getOrderStatusStr(GoodsOrderBean bean) {
        if (bean.status == 0) {
            return "订单关闭";
        } else if ("0".equals(bean.paystatus)) {
            return "等待买家付款";
        } else if ("0".equals(bean.shipstatus)) {
            return "买家已付款";
        } else if ("0".equals(bean.receiptstatus)) {
            return "卖家已发货";
        }
        return "交易成功";
    }
}
