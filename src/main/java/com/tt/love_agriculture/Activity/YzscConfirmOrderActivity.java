/*
 * Shows a pending order held in the static MainConstant.goodsOrderBean and lets the user pick a
 * delivery address and an invoice. It then submits the order and starts WeChat payment. onCreate
 * finds the views, fills the goods rows and the total, and loads the saved invoices; the address
 * and invoice screens report back through onActivityResult. Submitting writes addressid and
 * invoiceid into the shared bean, posts it as JSON to userorder/save, and on success requests
 * payment parameters for the returned order number. Whatever that payment request returns, the
 * screen then opens the order list and finishes.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.Fragment.YzscMyOrderFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.AddrBean;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.InvoiceBean;
import com.tt.love_agriculture.bean.InvoiceListBean;
import com.tt.love_agriculture.bean.WxPayBean;
import com.tt.love_agriculture.bean.YzscConfirmOrderBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 确认订单：商品取自 MainConstant.goodsOrderBean（购物车、商品详情设置），
 * 收货地址由 AddrManageActivity（select 模式）选择，发票由 InvoiceActivity 填写，
 * 提交订单（userorder/save）后发起微信支付。
 */
public class YzscConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_ADDR = 1;
    private static final int REQUEST_INVOICE = 2;

    private TextView titleTv, contactNameTv, telTv, detailAddrTv, invoiceTv, totalPriceTv;
    private ImageView returnBtn;
    private LinearLayout addrLL, goodsListLL;
    private Button submitBtn;

    /**
     * The same object as MainConstant.goodsOrderBean, so fields set here before submitting are
     * visible through that static reference too.
     */
    private GoodsOrderBean orderBean;
    /**
     * Null until an address comes back. Submission is refused while it is null.
     */
    private AddrBean currAddr;
    private String currInvoiceType;     //null：不开发票；0：个人；1：企业
    /**
     * The last invoice of each type from invoice/list. Both are kept even while currInvoiceType is
     * null, so the invoice screen can be filled in from them.
     */
    private InvoiceBean personInvoice;
    private InvoiceBean enterpInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_confirm_order);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        returnBtn = (ImageView) findViewById(R.id.return_iv);
        addrLL = (LinearLayout) findViewById(R.id.addr_ll);
        contactNameTv = (TextView) findViewById(R.id.contact_name_tv);
        telTv = (TextView) findViewById(R.id.tel_tv);
        detailAddrTv = (TextView) findViewById(R.id.detail_addr_tv);
        goodsListLL = (LinearLayout) findViewById(R.id.goods_list_ll);
        invoiceTv = (TextView) findViewById(R.id.invoice_tv);
        totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        submitBtn = (Button) findViewById(R.id.submit_btn);
    }

    private void initData() {
        titleTv.setText("确认订单");
        orderBean = MainConstant.goodsOrderBean;
        addGoodsViews(this, goodsListLL, orderBean.goods);
        // payprice is shown as given, not summed from the goods rows.
        totalPriceTv.setText("合计：" + String.format(getString(R.string.money_type_str), orderBean.payprice));
        requestInvoiceList();
    }

    /**
     * 每件商品一行（item_one_goods）加到 goodsListLL，订单详情也用
     */
    static void addGoodsViews(BaseActivity activity, LinearLayout goodsListLL, List<GoodsOrder> goodsList) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GoodsOrder goods : goodsList) {
            // Inflated with a null parent, so the row root's own layout params are dropped and the
            // LinearLayout's defaults apply.
            View view = inflater.inflate(R.layout.item_one_goods, null);
            // A goods entry without goodsinfo still gets a row, with its title and image left as
            // laid out.
            if (goods.goodsinfo != null) {
                ((TextView) view.findViewById(R.id.goods_title_tv)).setText(goods.goodsinfo.name);
                activity.loadImage(goods.goodsinfo.headpic, (ImageView) view.findViewById(R.id.goods_ic_iv));
            }
            ((TextView) view.findViewById(R.id.class_type_tv)).setText("颜色分类：" + goods.prodcategory);
            ((TextView) view.findViewById(R.id.detail_price_tv)).setText(String.format(activity.getString(R.string.money_type_str), goods.goodsprice));
            ((TextView) view.findViewById(R.id.goods_num_tv)).setText("X" + goods.goodsnum);
            // Rows are appended, so calling this twice on the same container doubles them.
            goodsListLL.addView(view);
        }
    }

    private void initEvent() {
        returnBtn.setOnClickListener(this);
        addrLL.setOnClickListener(this);
        invoiceTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_iv:
                finish();
                break;
            case R.id.addr_ll:
                Intent addrIntent = new Intent(this, AddrManageActivity.class);
                addrIntent.putExtra("type", "select");
                startActivityForResult(addrIntent, REQUEST_ADDR);
                break;
            case R.id.invoice_tv:
                Intent invoiceIntent = new Intent(this, InvoiceActivity.class);
                // The current type and both saved invoices are passed so the invoice screen opens
                // with them. A null type means no invoice.
                invoiceIntent.putExtra("InvoiceCurrType", currInvoiceType);
                invoiceIntent.putExtra("PersonInvoice", personInvoice);
                invoiceIntent.putExtra("EnterPriseInvoice", enterpInvoice);
                startActivityForResult(invoiceIntent, REQUEST_INVOICE);
                break;
            case R.id.submit_btn:
                // The address is the only required choice; submitting with no invoice is allowed.
                if (currAddr == null) {
                    ToastUtil.showToast(this, "请选择收货地址");
                } else {
                    requestSaveOrder();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling a child screen, or getting no data back, leaves the current address and
        // invoice unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADDR) {
            currAddr = (AddrBean) data.getSerializableExtra("currAddr");
            contactNameTv.setText("收货人：" + currAddr.contacts);
            telTv.setText(currAddr.mobile);
            // The address parts are joined with no separators between them.
            detailAddrTv.setText(currAddr.province + currAddr.city + currAddr.county + currAddr.detailaddress);
        } else if (requestCode == REQUEST_INVOICE) {
            //发票页只回传类型，保存后的发票从列表重新获取
            currInvoiceType = data.getStringExtra("InvoiceCurrType");
            // Refetches so a newly saved or edited invoice is picked up. The label changes only
            // when that reply arrives.
            requestInvoiceList();
        }
    }

    private InvoiceBean getCurrInvoice() {
        // "0" gives the personal invoice and "1" the enterprise one. Null or any other value means
        // no invoice, and a type with no saved invoice also gives null.
        if ("0".equals(currInvoiceType)) {
            return personInvoice;
        } else if ("1".equals(currInvoiceType)) {
            return enterpInvoice;
        }
        return null;
    }

    /**
     * 获取发票列表（个人、企业各取一张）
     */
    private void requestInvoiceList() {
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "invoice/list", this, new HashMap<String, String>(),
                new OkHttpClientManager.ResultCallback<InvoiceListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(InvoiceListBean response) {
                        // A failed or empty reply leaves the invoice label as it was.
                        if (response.code != 200 || response.getData() == null) {
                            return;
                        }
                        // If several invoices share a type, the last one in the list wins.
                        for (InvoiceBean bean : response.getData()) {
                            if ("0".equals(bean.invoicetype)) {
                                personInvoice = bean;
                            } else if ("1".equals(bean.invoicetype)) {
                                enterpInvoice = bean;
                            }
                        }
                        InvoiceBean invoice = getCurrInvoice();
                        // Shows the current invoice's name, or the no-invoice text when
                        // getCurrInvoice returns null.
                        invoiceTv.setText(invoice == null ? "发票：不开发票" : "发票：" + invoice.name);
                    }
                });
    }

    /**
     * 提交订单
     */
    private void requestSaveOrder() {
        showProgressDialog();
        orderBean.addressid = currAddr.id;
        InvoiceBean invoice = getCurrInvoice();
        // invoiceid is set to null when no invoice is chosen, so a value from an earlier attempt
        // is not sent again.
        orderBean.invoiceid = invoice == null ? null : invoice.id;
        // The whole shared bean, goods included, becomes the request body.
        String jsonStr = new Gson().toJson(orderBean);
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "userorder/save", this, jsonStr,
                new OkHttpClientManager.ResultCallback<YzscConfirmOrderBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(YzscConfirmOrderActivity.this, "提交订单失败");
                    }

                    @Override
                    public void onResponse(YzscConfirmOrderBean response) {
                        // Dismissed before branching, so every response code closes this progress
                        // dialog.
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                // Success leads straight into the payment request, which opens its
                                // own progress dialog.
                                getWxPay(response.data.orderno);
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(YzscConfirmOrderActivity.this);
                                break;
                            default:
                                ToastUtil.showToast(YzscConfirmOrderActivity.this, response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 获取微信支付信息，发起支付后转到我的订单
     */
    private void getWxPay(String orderNo) {
        showProgressDialog();
        // The order number goes in the path, and the body is an empty form.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required) + "wxpay/unifiedorder/" + orderNo, this, new HashMap<String, String>(),
                new OkHttpClientManager.ResultCallback<WxPayBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(YzscConfirmOrderActivity.this, "微信支付失败");
                        toMyOrder();
                    }

                    @Override
                    public void onResponse(WxPayBean response) {
                        dismissPgDialog();
                        // Payment starts only when code is 200 and result_code is not FAIL. A FAIL
                        // result shows err_code_des, and any other code shows msg.
                        if (response.code == 200 && !"FAIL".equals(response.result_code)) {
                            wxPay(response);
                        } else {
                            ToastUtil.showToast(YzscConfirmOrderActivity.this,
                                    response.code == 200 ? response.err_code_des : response.msg);
                        }
                        // Runs on every reply right after wxPay returns. The code does not wait
                        // for the payment outcome.
                        toMyOrder();
                    }
                });
    }

    private void wxPay(WxPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        try {
            // TreeMap keeps the keys in ascending order for the signing step, so appid comes
            // before noncestr.
            SortedMap<String, Object> parameters = new TreeMap<String, Object>();
            PayReq req = new PayReq();
            req.appId = bean.appid;
            req.partnerId = bean.mch_id;
            req.prepayId = bean.prepay_id;
            req.nonceStr = bean.nonce_str;
            // Seconds since the epoch as a string; for example, 1700000000123 ms gives
            // "1700000000".
            req.timeStamp = "" + System.currentTimeMillis() / 1000;
            req.packageValue = "Sign=WXPay";
            parameters.put("appid", req.appId);
            parameters.put("partnerid", req.partnerId);
            parameters.put("prepayid", req.prepayId);
            parameters.put("package", req.packageValue);
            parameters.put("noncestr", req.nonceStr);
            parameters.put("timestamp", req.timeStamp);
            // The signature covers exactly the six parameters put above, so any extra field given
            // to req must also be added here to be covered.
            req.sign = YzscMyOrderFragment.createSign(parameters);
            api.sendReq(req);
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            ToastUtil.showToast(this, "异常：" + e.getMessage());
        }
    }

    private void toMyOrder() {
        Intent intent = new Intent(this, YzscMyOrderActivity.class);
        startActivity(intent);
        // finish removes this screen, so going back from the order list does not return to an
        // order that was already submitted.
        finish();
    }
}
