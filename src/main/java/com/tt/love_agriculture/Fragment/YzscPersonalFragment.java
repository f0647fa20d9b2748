/*
 * Shows the user's personal page: avatar and name from the "usrInfo" preferences, four
 * order-status tiles with count badges, and buttons for orders, returns, collections, addresses
 * and a customer-service dialog. The profile is read once when the view is built. Every resume
 * sends four order-list requests, one per status 0 to 3, and each reply updates only its own
 * badge. Every click first checks for a stored user id and sends a user without one to the login
 * screen; otherwise the clicked view's id picks the screen to open. The service dialog is built
 * once and kept in mDialog for reuse.
 */
package com.tt.love_agriculture.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.AddrManageActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.RejectedGoodsListActivity;
import com.tt.love_agriculture.Activity.YzscCollectWalletActivity;
import com.tt.love_agriculture.Activity.YzscMyOrderActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LittleUtil;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.OrderListBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.OneButtonDialog;

import java.util.HashMap;

/**
 * Acts as the single click listener for all nine buttons and tiles wired in initEvent.
 */
public class YzscPersonalFragment extends BasicFragment implements View.OnClickListener {
    private Button moreOderBtn;
    private Button collectBtn;
    private RelativeLayout waitPayBtn;
    private RelativeLayout waitSendBtn;
    private RelativeLayout waitRecevieBtn;
    private RelativeLayout waitEvaluateBtn;
    private Button goodsRejectedBtn;
    private Button addrManageBtn;
    private Button customServiceBtn;
    /**
     * Created on first use and shown again on later taps.
     */
    private OneButtonDialog mDialog;
    private TextView waitPayTv;
    private TextView waitSendTv;
    private TextView waitRecevieTv;
    private TextView waitEvaluateTv;
    private ImageView headIv;
    private TextView nameTv;

    public static YzscPersonalFragment newInstance(String info) {
        Bundle args = new Bundle();
        YzscPersonalFragment fragment = new YzscPersonalFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        View errorView = inflater.inflate(R.layout.fragment_yzsc_personal, null);

        // initView fills the view fields that initEvent and initData then use, so this order is
        // required.
        initView(errorView);
        initEvent();
        initData();
        return errorView;
    }

    private void initData() {
        SharedPreferences sPreferences = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String headpic = sPreferences.getString("headpic", "");
        // An empty picture name shows the bundled default avatar.
        if ("".equals(headpic) || headpic == null) {
            headIv.setImageResource(R.mipmap.wutou);
        } else {
            // A plain stored name is resolved under the server's files path, while a stored value
            // starting with "http" is used as the full address. Example: "a.jpg" becomes the base
            // address followed by "files/a.jpg".
            String urlStr = getString(R.string.http_url_required).toString() + "files/" + headpic;
            if (headpic.startsWith("http")) {
                urlStr = headpic;
            }
            OkHttpClientManager.getDisplayImageDelegate().displayImage(headIv, urlStr, getActivity());
        }
        // With no stored user name, a placeholder label is shown instead.
        if ("".equals(sPreferences.getString("username", ""))) {
            nameTv.setText("姓名");
        } else {
            nameTv.setText(sPreferences.getString("username", ""));
        }

    }

    private void initView(View view) {
        moreOderBtn = (Button) view.findViewById(R.id.more_order_btn);
        waitPayBtn = (RelativeLayout) view.findViewById(R.id.wait_pay_btn);
        waitSendBtn = (RelativeLayout) view.findViewById(R.id.wait_send_btn);
        waitRecevieBtn = (RelativeLayout) view.findViewById(R.id.wait_receive_btn);
        waitEvaluateBtn = (RelativeLayout) view.findViewById(R.id.wait_evaluate_btn);
        waitPayTv = (TextView) view.findViewById(R.id.wait_pay_num);
        waitSendTv = (TextView) view.findViewById(R.id.wait_send_num);
        waitRecevieTv = (TextView) view.findViewById(R.id.wait_receive_num);
        waitEvaluateTv = (TextView) view.findViewById(R.id.wait_evaluate_num);
        goodsRejectedBtn = (Button) view.findViewById(R.id.goods_rejected_btn);
        collectBtn = (Button) view.findViewById(R.id.collects_btn);
        addrManageBtn = (Button) view.findViewById(R.id.addr_manage_btn);
        customServiceBtn = (Button) view.findViewById(R.id.custom_service_btn);
        headIv = (ImageView) view.findViewById(R.id.head_ic_iv);
        nameTv = (TextView) view.findViewById(R.id.head_name_tv);
    }


    private void initEvent() {
        moreOderBtn.setOnClickListener(this);
        waitPayBtn.setOnClickListener(this);
        waitSendBtn.setOnClickListener(this);
        waitRecevieBtn.setOnClickListener(this);
        waitEvaluateBtn.setOnClickListener(this);
        goodsRejectedBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        addrManageBtn.setOnClickListener(this);
        customServiceBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Logged in here means the stored "id" is not the empty string; an absent key yields the
        // default "" and so counts as logged out.
        SharedPreferences sp = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String id = sp.getString("id", "");
        if ("".equals(id)) {
            Intent logIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(logIntent);

        } else {
            // Each branch fills this one intent with its target screen and any extra before
            // starting it.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.more_order_btn:
                    intent.setClass(getActivity(), YzscMyOrderActivity.class);
                    startActivity(intent);
                    break;
                // The four status tiles open the same order screen and differ only in the pageType
                // extra, 1 to 4 in tile order; the order-list button sends none.
                case R.id.wait_pay_btn:
                    intent.setClass(getActivity(), YzscMyOrderActivity.class);
                    intent.putExtra("pageType", 1);
                    startActivity(intent);
                    break;
                case R.id.wait_send_btn:
                    intent.setClass(getActivity(), YzscMyOrderActivity.class);
                    intent.putExtra("pageType", 2);
                    startActivity(intent);
                    break;
                case R.id.wait_receive_btn:
                    intent.setClass(getActivity(), YzscMyOrderActivity.class);
                    intent.putExtra("pageType", 3);
                    startActivity(intent);
                    break;
                case R.id.wait_evaluate_btn:
                    intent.setClass(getActivity(), YzscMyOrderActivity.class);
                    intent.putExtra("pageType", 4);
                    startActivity(intent);
                    break;
                case R.id.goods_rejected_btn:
                    // Reads the same "id" preference as the check above; when it is empty, a login
                    // prompt dialog is shown and no screen opens.
                    if (!isUserLogin()) {
                        LittleUtil.showIsLoginDialog(getActivity());
                        return;
                    }
                    intent.setClass(getActivity(), RejectedGoodsListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.collects_btn:
                    if (!isUserLogin()) {
                        LittleUtil.showIsLoginDialog(getActivity());
                        return;
                    }
                    intent.setClass(getActivity(), YzscCollectWalletActivity.class);
                    startActivity(intent);
                    break;
                case R.id.addr_manage_btn:
                    if (!isUserLogin()) {
                        LittleUtil.showIsLoginDialog(getActivity());
                        return;
                    }
                    intent.setClass(getActivity(), AddrManageActivity.class);
                    startActivity(intent);
                    break;
                case R.id.custom_service_btn:
                    // Shows the dialog with the number as its sub-message; the dialog's button
                    // dials the number written in its own listener.
                    showCustomServiceDialog("400-12345678");
                    break;
                default:
                    break;
            }
        }

    }

    protected void showCustomServiceDialog(String tel) {
        // Built only once, so a tel passed on later calls does not change an existing dialog's
        // text.
        if (mDialog == null) {
            mDialog = new OneButtonDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle("客服帮助")
                    .setMessage("如需联系客服，请拨打电话")
                    .setSubMessage(tel)
                    .setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissCustomServiceDialog();
                            LittleUtil.callPhone(getContext(), "400-12345678");
                        }
                    }).create();
        }
        // No dialog is shown while the activity is finishing.
        if (!getActivity().isFinishing()) {
            mDialog.show();
        }
    }

    protected void dismissCustomServiceDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // 通过获取用户ID判断是否已登录
    public boolean isUserLogin() {
        // Returns true only when a non-empty user id is stored under "usrInfo".
        SharedPreferences sPreferences = getActivity().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        String userid = sPreferences.getString("id", "");
        if (sPreferences == null || TextUtils.isEmpty(userid)) {
            return false;
        }
        return true;
    }

    /* 获取相关页数的订单信息 */
    private void requestOrderNum() {
        // Status values 0 to 3 match the pay, send, receive and evaluate badges in that order. The
        // four requests run independently and may answer in any order.
        requestOrderList(0);
        requestOrderList(1);
        requestOrderList(2);
        requestOrderList(3);
    }

    /**
     * Posts one first-page query for the given status and uses only the reply's total count, not
     * its rows, to set that status's badge. Code 200 updates the badge, 204 shows the login
     * prompt, and any other code shows the server message; an error is only printed.
     */
    private void requestOrderList(final int pageFlag) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the total is used, so a single page of ten is enough.
        params.put("page", "1");
        params.put("limit", "10");
        params.put("status", String.valueOf(pageFlag));
        params.put("order", "0");
        Log.v("liwq", "params-->" + params.toString());
        String requestUrl = getString(R.string.http_url_required) + "userorder/list";
        OkHttpClientManager.postAsyn(requestUrl,
                getActivity(),
                params,
                new OkHttpClientManager.ResultCallback<OrderListBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(OrderListBean response) {
                        // Runs on every status reply, not only for the last of the four.
                        dismissPgDialog();
                        int code = response.code;
                        String orderCountStr;

                        switch (code) {
                            case 200:
                                if (response == null || response.page == null) {
                                    ToastUtil.showToast(getActivity(), "获取订单数据异常");
                                    break;
                                }

                                // 如果订单总数大于9，则显示...，否则显示总数
                                if (response.page.totalCount != 0) {
                                    // Example: a total of 12 shows "...", a total of 5 shows "5",
                                    // and a total of 0 takes the branch below and hides the badge.
                                    if (response.page.totalCount > 9) {
                                        orderCountStr = "...";
                                    } else {
                                        orderCountStr = String.valueOf(response.page.totalCount);
                                    }
                                    switch (pageFlag) {
                                        case 0:
                                            waitPayTv.setVisibility(View.VISIBLE);
                                            waitPayTv.setText(orderCountStr);
                                            break;
                                        case 1:
                                            waitSendTv.setVisibility(View.VISIBLE);
                                            waitSendTv.setText(orderCountStr);
                                            break;
                                        case 2:
                                            waitRecevieTv.setVisibility(View.VISIBLE);
                                            waitRecevieTv.setText(orderCountStr);
                                            break;
                                        case 3:
                                            waitEvaluateTv.setVisibility(View.VISIBLE);
                                            waitEvaluateTv.setText(orderCountStr);
                                            break;
                                    }
                                } else {
                                    // Indexed by pageFlag, so this array order must match the
                                    // status order in the switch above; requestOrderNum only
                                    // passes 0 to 3, each a valid index.
                                    TextView[] badges = {waitPayTv, waitSendTv, waitRecevieTv, waitEvaluateTv};
                                    badges[pageFlag].setVisibility(View.GONE);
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

    @Override
    public void onResume() {
        super.onResume();
        // Badge counts are fetched again each time the fragment resumes, including when the user
        // comes back from an order screen.
        requestOrderNum();
    }


}
