/*
 * Shows a paged list of the user's shop orders, filtered by a status string given at creation, and
 * lets the user act on each order. Pages are fetched into orderList, and after every change the
 * whole list is rebuilt as inflated rows inside a LinearLayout; a pull-to-refresh, the first
 * display and each return to visibility reset the page counter and the list before fetching. Each
 * row works out a display state from its pay, ship and receipt flags and shows the buttons that
 * state allows. Those buttons call the OrderBtnClickListener methods, which lead to confirm
 * dialogs, server calls, other activities or a WeChat payment. Starting a payment registers a
 * receiver that removes the paid order, held in currPayOrder, when a success code is broadcast,
 * and the receiver then unregisters itself.
 */
package com.tt.love_agriculture.Fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tt.love_agriculture.Activity.LogisticsDetailActivity;
import com.tt.love_agriculture.Activity.YzscEvaluateActivity;
import com.tt.love_agriculture.Activity.YzscOrderDetailActivity;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.OrderBtnClickListener;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.MD5Utils;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.GoodsOrder;
import com.tt.love_agriculture.bean.GoodsOrderBean;
import com.tt.love_agriculture.bean.OrderListBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.bean.WxPayBean;
import com.tt.love_agriculture.callback.DialogClickListener;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.net.OkHttpClientManager.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements OrderBtnClickListener so that the row buttons built in orderView call back into this
 * same fragment. The View.OnClickListener side handles no view ids.
 */
public class YzscMyOrderFragment extends BasicFragment implements View.OnClickListener,
        OrderBtnClickListener {

    private LinearLayout contentLL;

    /**
     * Orders accumulated across pages, in server order. Null means nothing has been loaded, and
     * requestOrderList treats that as the start of a new list. Deleting, cancelling, confirming
     * receipt and a successful payment also remove entries from it.
     */
    private List<GoodsOrderBean> orderList;

    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Status filter sent as the "status" request parameter. It is read from the "info" argument
     * and replaced by an empty string at request time if it was never set.
     */
    private String pageFlag;

    /**
     * Order whose payment was started last. It refers to an element of orderList, so WxPayReceiver
     * can remove that exact object once the payment succeeds.
     */
    private GoodsOrderBean currPayOrder = null;

    /**
     * Receiver registered only while a payment is pending. It is null when none is registered,
     * which lets unregisterWxPayBroadcast be called any number of times.
     */
    private WxPayReceiver yBroadCastReceiver;

    /**
     * One-based page number for the next request. It advances only after a page that contributed
     * orders has been accepted.
     */
    private int currentPage = 1;
    /**
     * Page size, sent as the "limit" parameter.
     */
    private final int PAGE_NUM = 10;

    public static YzscMyOrderFragment newInstance(String info) {
        Bundle args = new Bundle();

        YzscMyOrderFragment fragment = new YzscMyOrderFragment();

        // initData reads this value back under the same "info" key. Putting it in the arguments
        // Bundle keeps it when Android recreates the fragment.
        args.putString("info", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_yzsc_myorder, null);
        // initView must run before initEvent, because the listeners are attached to the
        // swipeToLoadLayout that initView finds. No data is requested here: onActivityCreated or
        // setUserVisibleHint starts the loading.
        initView(rootView);
        initData();
        initEvent();
        return rootView;
    }

    private void initView(View view) {
        contentLL = (LinearLayout) view.findViewById(R.id.content_ll);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
    }

    private void initData() {
        if (getArguments() != null) {
            pageFlag = (String) getArguments().get("info");
        }

    }

    private void initEvent() {
        //监听是否需要刷新或加载更多
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and drops the list, so the response replaces the
                // shown orders instead of being appended to them.
                currentPage = 1;
                orderList = null;
                requestOrderList();
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps currentPage and orderList, so the next page is appended to what
                // is already shown.
                requestOrderList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 请求订单列表
     */
    private void requestOrderList() {
        // Defaulting here means the "status" parameter sent below is never null.
        if (pageFlag == null)
            pageFlag = "";
        showProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(PAGE_NUM));
        params.put("status", pageFlag);
        params.put("order", "0");
        Log.v("liwq", "params-->" + params.toString());
        // The URL is the base address from a string resource plus the endpoint path. The callback
        // below handles the reply.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "userorder/list", getActivity(), params,
                new ResultCallback<OrderListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // Both swipe indicators are stopped whichever gesture started the request,
                        // and the progress dialog is closed, so nothing keeps spinning after a
                        // failure.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "获取订单失败");
                    }

                    @Override
                    public void onResponse(OrderListBean response) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        dismissPgDialog();
                        // Code 200 carries data, 204 shows the login dialog, and any other code
                        // shows the server's message.
                        switch (response.code) {
                            case 200:
                                if (response != null && response.page != null) {
                                    // End-of-list check, made before this response is appended.
                                    // With totalCount 23 and pages of 10, the first three pages
                                    // bring the size to 20 and then 23 and leave currentPage at 4.
                                    // The next load-more then finds 23 >= 23 and only re-renders
                                    // the list, without appending or advancing the page.
                                    if (orderList != null && orderList.size() >= response.page.totalCount) {
                                        Log.v("chuxl", "1response.page==>" + orderList.size());
                                        ToastUtil.showToast(getActivity(), "订单已全部加载");
                                        refreshList(orderList);
                                        return;
                                    } else if (currentPage > 1 && (response.page.list == null || response.page.list.size() == 0)) {
                                        Log.v("chuxl", "2response.page==>" + orderList.size());
                                        refreshList(orderList);
                                        ToastUtil.showToast(getActivity(), "订单已全部加载");
                                        return;
                                    }
                                    // currentPage advances only here, so an error or an
                                    // end-of-list response leaves the same page to be requested
                                    // next time.
                                    currentPage++;
                                    if (orderList == null) {
                                        // The first page's list becomes orderList itself. A
                                        // missing list becomes an empty one, so later appends and
                                        // renders have a non-null list to work on.
                                        orderList = response.page.list != null ? response.page.list : new ArrayList<GoodsOrderBean>();
                                    } else {
                                        orderList.addAll(response.page.list);
                                    }

                                    refreshList(orderList);
                                } else {
                                    ToastUtil.showToast(getActivity(), "获取订单数据异常");
                                }
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(getActivity());
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Rebuilds every row from scratch: it removes all children and inflates one view per order.
     * The position given to each row is its index in this render.
     */
    private void refreshList(List<GoodsOrderBean> orderList) {
        contentLL.removeAllViews();
        for (int pos = 0; pos < orderList.size(); pos++) {
            contentLL.addView(orderView(orderList.get(pos), pos));
        }
    }

    /**
     * Maps the three "0"/"1" string flags to a state, testing in order and keeping the first
     * match: 0 unpaid, 1 paid but not shipped, 2 shipped but not received, 3 received. The last
     * two tests do not look at paystatus. Flags that match no test give -1; for example paystatus
     * "1", shipstatus "1" and receiptstatus null match nothing.
     */
    private int getOrderStatus(String paystatus, String shipstatus, String receiptstatus) {
        int status = -1;
        if ("0".equals(paystatus)) {
            status = 0; //等待买家付款
        } else if ("1".equals(paystatus) && "0".equals(shipstatus)) {
            status = 1; //买家已付款
        } else if ("1".equals(shipstatus) && "0".equals(receiptstatus)) {
            status = 2; //卖家已发货
        } else if ("1".equals(receiptstatus)) {
            status = 3; //已收货
        }

        Log.v("chuxl", "status-->" + status);
        return status;
    }

    /**
     * Builds one order row with a sub-row per item, the totals, a status text and the buttons that
     * fit that status. Buttons not set VISIBLE here keep whatever visibility the item layout gives
     * them.
     */
    @SuppressLint("WrongConstant")
    private View orderView(final GoodsOrderBean bean, final int position) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_goods_order_common, null);

        TextView shopNameTv = (TextView) view.findViewById(R.id.shop_name_tv);
        TextView orderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
        TextView totalGoodNumTv = (TextView) view.findViewById(R.id.total_goods_num_tv);
        TextView totalPriceTv = (TextView) view.findViewById(R.id.total_price_tv);

        Button payBtn = (Button) view.findViewById(R.id.pay_btn);
        Button evaluateBtn = (Button) view.findViewById(R.id.evaluate_btn);
        Button inqureLogiBtn = (Button) view.findViewById(R.id.inquire_logsti_btn);
        Button confirmReceiveBtn = (Button) view.findViewById(R.id.confirm_receive_btn);
        Button cancelOrderBtn = (Button) view.findViewById(R.id.cancel_order_btn);
        Button delOrderBtn = (Button) view.findViewById(R.id.del_order_btn);
        LinearLayout operateLL = (LinearLayout) view.findViewById(R.id.operate_btn_ll);

        LinearLayout goodsListLL = (LinearLayout) view.findViewById(R.id.goods_list_ll);
        int totalNum = 0;
        float totalPrice = 0.0f;
        Log.v("chuxl", "ord:" + bean.orderno);

        // Totals are computed on the client from each item's quantity and unit-price strings.
        // Items priced "2.5" × "3" and "10" × "1" give totalNum 4 and totalPrice 17.5.
        for (GoodsOrder goodsBean : bean.goods) {
            goodsListLL.addView(generateOneGoodsView(inflater, goodsBean));
            totalNum += Integer.parseInt(goodsBean.goodsnum);
            totalPrice += Float.parseFloat(goodsBean.goodsprice) * Integer.parseInt(goodsBean.goodsnum);
        }

        // The shop name comes from the first item, so the order is assumed to have at least one
        // goods entry.
        if (bean.goods.get(0).goodsinfo != null) {
            shopNameTv.setText(bean.goods.get(0).goodsinfo.chainstoreinfo);
        }

        totalGoodNumTv.setText(String.format(getString(R.string.order_total_goods_num), "" + totalNum));
        totalPriceTv.setText(String.format(getString(R.string.money_type_str), totalPrice));

        // Status 0 is a closed order, so its action row is hidden. For status 1 the flags decide
        // what is shown. Any other status, or a derived state of -1, leaves the status text and
        // the buttons as the layout inflated them.
        if (bean.status == 0) {
            operateLL.setVisibility(View.GONE);
            orderStatusTv.setText("订单关闭");
        } else if (bean.status == 1) {
            switch (getOrderStatus(bean.paystatus, bean.shipstatus, bean.receiptstatus)) {
                // Unpaid: the order can be cancelled or paid.
                case 0:
                    cancelOrderBtn.setVisibility(View.VISIBLE);
                    payBtn.setVisibility(View.VISIBLE);
                    orderStatusTv.setText("等待买家付款");
                    break;
                // Paid but not shipped: there is nothing the buyer can do, so the action row is
                // hidden.
                case 1:
                    operateLL.setVisibility(View.GONE);
                    orderStatusTv.setText("买家已付款");
                    break;
                // Shipped: the buyer can track the delivery or confirm receipt.
                case 2:
                    inqureLogiBtn.setVisibility(View.VISIBLE);
                    confirmReceiveBtn.setVisibility(View.VISIBLE);
                    orderStatusTv.setText("卖家已发货");
                    break;
                // Received: the buyer can delete the order, track it or write a review.
                case 3:
                    delOrderBtn.setVisibility(View.VISIBLE);
                    inqureLogiBtn.setVisibility(View.VISIBLE);
                    evaluateBtn.setVisibility(View.VISIBLE);
                    orderStatusTv.setText("交易成功");
                    break;
            }
        }

        // Tapping anywhere on the row that no button handles opens the order detail.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGoodsDetail(bean);
            }
        });

        // Listeners are attached to every button whatever its visibility, and only visible buttons
        // can be tapped. The handlers receive the render-time position, but none of them uses it.
        evaluateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEvaluteOrder(bean, position);
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnWaitPay(bean, position);
            }
        });

        inqureLogiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnInquireLogiOrder(bean, position);
            }
        });

        confirmReceiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnConfirmRecvOrder(bean, position);
            }
        });

        cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnCancelOrder(bean, position);
            }
        });

        delOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDelOrder(bean, position);
            }
        });

        return view;
    }

    /**
     * Builds the sub-row for one item. The image and title are filled only when goodsinfo is
     * present. The price shown is the item's unit-price string, not the line total, and the
     * category gets a fixed label in front of it.
     */
    private View generateOneGoodsView(LayoutInflater inflater, GoodsOrder bean) {
        View view = inflater.inflate(R.layout.item_one_goods, null);

        ImageView goodsIcIv = (ImageView) view.findViewById(R.id.goods_ic_iv);
        TextView goodsTitleTv = (TextView) view.findViewById(R.id.goods_title_tv);
        TextView goodsTypeTv = (TextView) view.findViewById(R.id.class_type_tv);
        TextView priceTv = (TextView) view.findViewById(R.id.detail_price_tv);
        TextView goodsNumTv = (TextView) view.findViewById(R.id.goods_num_tv);

        if (bean.goodsinfo != null) {
            loadImage(bean.goodsinfo.headpic, goodsIcIv);
            goodsTitleTv.setText(bean.goodsinfo.name);
        }

        goodsTypeTv.setText("颜色分类：" + bean.prodcategory);
        priceTv.setText(String.format(getString(R.string.money_type_str), bean.goodsprice));
        goodsNumTv.setText("X" + bean.goodsnum);

        return view;
    }

    /**
     * Cancelling asks for confirmation first. Only OK sends the request; the dialog's cancel
     * button does nothing.
     */
    @Override
    public void OnCancelOrder(final GoodsOrderBean bean, int pos) {
        showTwoButtonDialog("订单", "确认要取消订单？", new DialogClickListener() {
            @Override
            public void onOkClick() {
                requestCancelOrd(bean);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Deleting also asks for confirmation, and only OK sends requestDelOrd.
     */
    @Override
    public void OnDelOrder(final GoodsOrderBean bean, int pos) {
        showTwoButtonDialog("订单", "确认要删除订单？", new DialogClickListener() {
            @Override
            public void onOkClick() {
                requestDelOrd(bean);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * The receiver is registered before the request so the payment result can be caught.
     * currPayOrder records which order to remove once the payment succeeds.
     */
    @Override
    public void OnWaitPay(GoodsOrderBean bean, int pos) {
        registerWxPayBroadcast();
        currPayOrder = bean;
        getWxPay(bean.orderno);
    }

    /**
     * The order is handed to the next screen through the static MainConstant.goodsOrderBean rather
     * than an Intent extra. Each navigation overwrites it, so the opened activity sees whichever
     * order was set last.
     */
    @Override
    public void OnInquireLogiOrder(GoodsOrderBean bean, int pos) {
        Intent in = new Intent();
        MainConstant.goodsOrderBean = bean;
        in.setClass(getActivity(), LogisticsDetailActivity.class);
        startActivity(in);
    }

    /**
     * Confirming receipt asks first, and only OK calls requestConfirmRecept.
     */
    @Override
    public void OnConfirmRecvOrder(final GoodsOrderBean bean, int pos) {
        showTwoButtonDialog("订单", "是否要确认收货？", new DialogClickListener() {
            @Override
            public void onOkClick() {
                requestConfirmRecept(bean);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Uses the same static hand-off as the logistics screen, here to open the review screen.
     */
    @Override
    public void OnEvaluteOrder(GoodsOrderBean bean, int pos) {
        Intent intent = new Intent();
        MainConstant.goodsOrderBean = bean;
        intent.setClass(getActivity(), YzscEvaluateActivity.class);
        startActivity(intent);
    }

    /**
     * viewpage可见的时候执行数据加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when the fragment becomes the visible page and is already shown. isVisible()
        // is false before the view is attached, so the first page shown gets its data from
        // onActivityCreated instead.
        if (isVisibleToUser && isVisible()) {
            Log.v("chuxl", "setUserVisibleHint：" + isVisibleToUser + ",page->" + pageFlag + ",currentPage->" + currentPage);
            currentPage = 1;
            orderList = null;
            requestOrderList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    //页面初始可见时加载数据
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The hint is true for the page a ViewPager shows first, and true by default outside a
        // pager. This path loads that page once its activity exists.
        if (getUserVisibleHint()) {
            Log.v("chuxl", "onActivityCreated");
            currentPage = 1;
            orderList = null;
            requestOrderList();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the shared static order, then opens the order detail screen, which is expected to read
     * it from there.
     */
    private void toGoodsDetail(GoodsOrderBean bean) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), YzscOrderDetailActivity.class);
        MainConstant.goodsOrderBean = bean;
        startActivity(intent);
    }

    /**
     * 获取微信支付信息
     *
     * @param orderNo
     */
    private void getWxPay(String orderNo) {
        // Asks the server to create a payment for the order, whose number is the last part of the
        // URL; the body parameters are empty. A 200 reply with result_code "FAIL" shows
        // err_code_des, and any other 200 reply passes its prepay fields to wxPay.
        showProgressDialog("正在请求付款...");
        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "wxpay/unifiedorder/" + orderNo, getActivity(), params,
                new ResultCallback<WxPayBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "微信支付失败");
                    }

                    @Override
                    public void onResponse(WxPayBean response) {
                        dismissPgDialog();
                        switch (response.code) {
                            case 200:
                                if ("FAIL".equals(response.result_code))
                                    ToastUtil.showToast(getActivity(), response.err_code_des);
                                else
                                    wxPay(response);
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * Builds a WeChat PayReq from the server's prepay fields, signs it and hands it to the WeChat
     * app. This method does not wait for the result; the outcome is expected later as a
     * WxPayReceiver.ACTION_NAME broadcast.
     */
    public void wxPay(WxPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        try {
            // A TreeMap keeps the keys sorted, so createSign joins the fields in ascending key
            // order.
            SortedMap<String, Object> parameters = new TreeMap<String, Object>();
            PayReq req = new PayReq();
            req.appId = bean.appid;
            req.partnerId = bean.mch_id;
            req.prepayId = bean.prepay_id;
            req.nonceStr = bean.nonce_str;
            // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
            req.timeStamp = "" + System.currentTimeMillis() / 1000;
            req.packageValue = "Sign=WXPay";
            // These lowercase keys and values are what gets signed. They must equal the PayReq
            // fields set above, or the signature will not match the request.
            parameters.put("appid", req.appId);
            parameters.put("partnerid", req.partnerId);
            parameters.put("prepayid", req.prepayId);
            parameters.put("package", req.packageValue);
            parameters.put("noncestr", req.nonceStr);
            parameters.put("timestamp", req.timeStamp);
            // Any exception while building or sending ends up in the catch below, which logs it
            // and shows its message.
            String sign = createSign(parameters);
            req.sign = sign;
            api.sendReq(req);
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            ToastUtil.showToast(getActivity(), "异常：" + e.getMessage());
        }
    }

    /**
     * Signs the parameters: each entry in key order becomes "k=v&", skipping null or empty values
     * and the keys "sign" and "key". Then "key=" with the fixed API key is appended, and the MD5
     * result is upper-cased. For {appid: a, noncestr: n} the input is "appid=a&noncestr=n&key="
     * followed by the API key.
     */
    public static String createSign(SortedMap<String, Object> parameters) {
        StringBuffer sb = new StringBuffer();
        //参数按键名升序拼接
        Set es = parameters.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            // Empty values and the signature and key fields themselves are left out of the signed
            // string.
            if (null != v && !"".equals(v) && !"sign".equals(k)
                    && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=" + "YOUR_WX_API_KEY");
        // Upper-casing makes the letters in the digest upper case, and that is the form placed in
        // req.sign.
        String sign = MD5Utils.getMD5(sb.toString()).toUpperCase();
        return sign;
    }

    /**
     * Any earlier receiver is removed first, so tapping pay several times leaves only one
     * registered.
     */
    protected void registerWxPayBroadcast() {
        //注册广播
        unregisterWxPayBroadcast();
        yBroadCastReceiver = new WxPayReceiver();
        IntentFilter intentFilter = new IntentFilter(WxPayReceiver.ACTION_NAME);
        getActivity().registerReceiver(yBroadCastReceiver, intentFilter);
    }

    private void unregisterWxPayBroadcast() {
        // The null check plus clearing the field make repeated calls harmless.
        if (yBroadCastReceiver != null) {
            getActivity().unregisterReceiver(yBroadCastReceiver);
            yBroadCastReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes a receiver left by a payment whose result never arrived, so it does not outlive
        // the fragment.
        unregisterWxPayBroadcast();
        super.onDestroy();
    }

    /*
    * 微信支付广播接收者
    * */
    public class WxPayReceiver extends BroadcastReceiver {
        /**
         * Only broadcasts whose action equals this string reach the receiver, so the sender must
         * use the same value.
         */
        public static final String ACTION_NAME = "com.tt.love_agriculture.WXpay";

        // 必须要重载的方法，用来监听是否有广播发送
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing payCode reads as -1 and is treated like any other failure.
                int payCode = intent.getIntExtra("payCode", -1);

                if (payCode == 0) { //0：微信支付成功
                    if (orderList != null) {
                        // Removes the paid order by object identity and re-renders the list,
                        // without reloading from the server.
                        orderList.remove(currPayOrder);
                        refreshList(orderList);
                    }
                } else {
                    // On failure the pending order is forgotten and the list stays unchanged.
                    currPayOrder = null;
                }
                // The receiver is one-shot: it unregisters after the first result, success or
                // failure.
                unregisterWxPayBroadcast();
            }
        }
    }

    /**
     * 删除订单
     */
    private void requestDelOrd(final GoodsOrderBean orderbean) {
        // Sends the delete request with the order number at the end of the URL. On 200 the order
        // is removed locally and the list re-rendered; currentPage is left unchanged.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()
                        + "userorder/deleteorder/" + orderbean.orderno, getActivity(), params,
                new ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "删除订单失败");
                        // Both swipe indicators are stopped here as well, which also ends any
                        // refresh that was still showing.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(getActivity(), "删除订单成功");
                                orderList.remove(orderbean);
                                refreshList(orderList);
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(getActivity());
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 取消订单
     */
    private void requestCancelOrd(final GoodsOrderBean orderbean) {
        // Cancelling works like deleting: on 200 the order is dropped from the shown list instead
        // of being re-rendered as closed.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()
                        + "userorder/cancelorder/" + orderbean.orderno, getActivity(), params,
                new ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "取消订单失败");
                        // The swipe indicators are stopped on failure as well as on success.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(getActivity(), "取消订单成功");
                                orderList.remove(orderbean);
                                refreshList(orderList);
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(getActivity());
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 确认收货
     */
    private void requestConfirmRecept(final GoodsOrderBean orderbean) {
        // On 200 the confirmed order is removed from this list rather than redrawn in its received
        // state, so it stays gone until the next reload.
        showProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()
                        + "userorder/confirmaccept/" + orderbean.orderno, getActivity(), params,
                new ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        dismissPgDialog();
                        ToastUtil.showToast(getActivity(), "确认收货失败");
                        // The swipe indicators are stopped on failure, just as after a reply.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        dismissPgDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        switch (response.code) {
                            case 200:
                                ToastUtil.showToast(getActivity(), "确认收货成功");
                                orderList.remove(orderbean);
                                refreshList(orderList);
                                break;
                            case 204:
                                LittleUtil.showIsLoginDialog(getActivity());
                                break;
                            default:
                                ToastUtil.showToast(getActivity(), response.msg);
                                break;
                        }
                    }
                });
    }
}
