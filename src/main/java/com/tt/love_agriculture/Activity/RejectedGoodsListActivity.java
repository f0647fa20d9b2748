/*
 * Lists the user's return requests as cards. On creation it posts an empty parameter map to
 * userorder/listsalereturn. On a 200 reply, each RejectedBean becomes an inflated card appended to
 * contentLL, with one row per goods item. Tapping a card's goods area fetches
 * userorder/info/<orderno>, merges that reply with the return record into a GoodsOrderBean stored
 * in the static MainConstant.goodsOrderBean, and opens YzscOrderDetailActivity with the record as
 * the "rejectItem" extra. Reply code 204 shows the login dialog instead of the list.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.GoodsOrderResonse;
import com.tt.love_agriculture.bean.RejectOrderBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;

/**
 * 退货列表
 */
public class RejectedGoodsListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView returnBtn;
    /**
     * Container holding one card per return record. It is cleared before each fill.
     */
    private LinearLayout contentLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_rejected_goods_list);
        initView();
        initData();
        initEvent();
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        returnBtn = (ImageView) findViewById(R.id.return_iv);
        contentLL = (LinearLayout) findViewById(R.id.reject_content_ll);
    }

    @SuppressLint("WrongConstant")
    private void initData() {
        titleTv.setText("退货");
        requestOrderList();
    }

    @SuppressLint("WrongConstant")
    private void initEvent() {
        returnBtn.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
        }
    }

    /**
     * 请求订单列表
     */
    private void requestOrderList() {
        showProgressDialog();
        // The request body is an empty map, so no fields are sent.
        HashMap<String, String> params = new HashMap<>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "userorder/listsalereturn", this, params, new OkHttpClientManager.ResultCallback<RejectOrderBean>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(RejectedGoodsListActivity.this, "获取订单失败");
            }

            @Override
            public void onResponse(RejectOrderBean response) {
                dismissPgDialog();
                switch (response.code) {
                    // Code 204 is handled as not logged in: a login dialog is shown and no list is
                    // drawn.
                    case 204:
                        LittleUtil.showIsLoginDialog(RejectedGoodsListActivity.this);
                        break;
                    case 200:
                        if (response == null || response.data == null) {
                            ToastUtil.showToast(RejectedGoodsListActivity.this, "获取订单数据异常");
                            return;
                        }
                        refreshDataList(response.data);
                        break;
                    default:
                        ToastUtil.showToast(RejectedGoodsListActivity.this, response.msg);
                        break;
                }
            }
        });
    }

    /**
     * 显示订单列表
     *
     * @param datalist
     */
    private void refreshDataList(List<RejectOrderBean.RejectedBean> datalist) {
        if (datalist != null) {
            // A null list leaves the current cards in place. A non-null list clears them first, so
            // repeated fills do not duplicate cards.
            contentLL.removeAllViews();
            for (int i = 0; i < datalist.size(); i++) {
                RejectOrderBean.RejectedBean rejectOrderBean = datalist.get(i);

                View orderView = orderView(rejectOrderBean, i);
                contentLL.addView(orderView);
            }

        }
    }

    /**
     * 订单列表
     *
     * @param rejectBean
     * @param pos
     * @return
     */
    private View orderView(final RejectOrderBean.RejectedBean rejectBean, int pos) {
        // Inflating with a null parent drops the layout_ attributes on the item's root, and
        // addView then applies default LinearLayout params.
        View view = LayoutInflater.from(this).inflate(R.layout.item_rejected_goods_list, null);
        TextView shopNameTv = (TextView) view.findViewById(R.id.shop_name_tv);
        TextView rejectedStatusTv = (TextView) view.findViewById(R.id.rejected_status_tv);
        LinearLayout goodContentLL = (LinearLayout) view.findViewById(R.id.reject_item_ll);

        // The header and goods rows are filled only when the record has at least one goods entry.
        // The shop name is taken from the first entry's goodsinfo.chainstoreinfo.
        if (rejectBean != null && rejectBean.goods != null && rejectBean.goods.size() > 0) {
            shopNameTv.setText(rejectBean.goods.get(0).goodsinfo.chainstoreinfo);
            rejectedStatusTv.setText(getRejectGoodsStatus(rejectBean.status));

            for (int k = 0; k < rejectBean.goods.size(); k++) {
                View goodsView = goodsView(rejectBean.goods.get(k), k);
                goodContentLL.addView(goodsView);
            }
        }

        // The listener is attached even when the record has no goods, so tapping still requests
        // the detail by orderno.
        goodContentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOrderDetail(rejectBean);

            }
        });
        return view;
    }

    /**
     * Takes orderno, status and goods from the return record and only addressid from the server's
     * order. For example, status "3" becomes 3. Text that is not a decimal integer makes parseInt
     * throw NumberFormatException.
     */
    private GoodsOrderBean generateOrderBean(RejectOrderBean.RejectedBean rejectBean, GoodsOrderBean orderBean){
        GoodsOrderBean bean = new GoodsOrderBean();
        bean.orderno = rejectBean.orderno;
        bean.status = Integer.parseInt(rejectBean.status);
        bean.goods = rejectBean.goods;
        bean.addressid = orderBean.addressid;
        return bean;
    }

    /**
     * 订单列表商品Item
     *
     * @param goodsBean
     * @param pos
     * @return
     */
    private View goodsView(GoodsOrder goodsBean, int pos) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_rejected_goods, null);
        ImageView goodsIcIv = (ImageView) view.findViewById(R.id.goods_ic_iv);
        TextView goodsTitleTv = (TextView) view.findViewById(R.id.goods_title_tv);
        TextView goodsTypeTv = (TextView) view.findViewById(R.id.class_type_tv);
        TextView priceTv = (TextView) view.findViewById(R.id.detail_price_tv);
        TextView goodsNumTv = (TextView) view.findViewById(R.id.goods_num_tv);

        goodsTitleTv.setText(goodsBean.goodsinfo.name);
        goodsTypeTv.setText("颜色分类：" + goodsBean.prodcategory);
        // goodsprice is shown as-is, without the money_type_str formatting used on the return
        // form.
        priceTv.setText(goodsBean.goodsprice);
        goodsNumTv.setText("X" + goodsBean.goodsnum);

        /******************加载图片*****************/
        loadImage(goodsBean.goodsinfo.headpic, goodsIcIv);

        return view;
    }

    /**
     * 请求订单详情
     */
    private void requestOrderDetail(final RejectOrderBean.RejectedBean rejectBean) {
        showProgressDialog();
        // The order number is appended to the path, so each tap issues one GET for that record's
        // order.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "/userorder/info/" + rejectBean.orderno, this, new OkHttpClientManager.ResultCallback<GoodsOrderResonse>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                dismissPgDialog();
                ToastUtil.showToast(RejectedGoodsListActivity.this, "获取订单详情失败");
            }

            @Override
            public void onResponse(GoodsOrderResonse response) {
                dismissPgDialog();
                switch (response.code) {
                    case 200:
                        Intent intent = new Intent();
                        // The static field is set before startActivity so the opened screen can
                        // read the merged order.
                        MainConstant.goodsOrderBean = generateOrderBean(rejectBean,response.userorder);
                        // The whole return record is passed as the "rejectItem" extra, which
                        // requires RejectedBean to be Serializable or Parcelable.
                        intent.putExtra("rejectItem", rejectBean);
                        intent.setClass(RejectedGoodsListActivity.this, YzscOrderDetailActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        ToastUtil.showToast(RejectedGoodsListActivity.this, response.msg);
                        break;
                }
            }
        });
    }
}
