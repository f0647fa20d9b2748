/*
 * Builds the personal home screen from the "usrInfo" shared preferences each time it is created or
 * resumed. A menu list is filled from one of two parallel icon/title array pairs, chosen by
 * whether "realname" is set, and a one-row help list sits below it. With a stored token it shows
 * the user panel with avatar and name, then fires two async requests: one writes the gold count
 * into goldNumTV and one sets signTv's label. onClick re-reads the token and routes taps to login,
 * register, settings, personal or signing, where signing depends on the label requestSignType left
 * in signTv.
 */
package com.tt.love_agriculture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.PersonalActivity;
import com.tt.love_agriculture.Activity.RegisterActivity;
import com.tt.love_agriculture.Activity.SettingHomeActivity;
import com.tt.love_agriculture.Activity.SignActivity;
import com.tt.love_agriculture.Adapter.MyhomeAdapter;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.SetListViewHigh;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.PersonalBean;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHomeFragment extends BaseFragment implements View.OnClickListener {
    private Activity mContext;
    private String tokenStr;
    private ListView mlistView, helpLV;
    /**
     * iconzj and iconNamezj are parallel, 13 entries each, so index i pairs icon iconzj[i] with
     * title iconNamezj[i]; initData loops over iconzj.length and indexes iconNamezj, so the two
     * arrays must grow together or the loop throws ArrayIndexOutOfBoundsException.
     */
    private int[] iconzj = {R.mipmap.nywd, R.mipmap.zxzx, R.mipmap.jyfx_f, R.mipmap.wdfb, R.mipmap.wdfb, R.mipmap.qz_l, R.mipmap.sc, R.mipmap.gz, R.mipmap.wdrj, R.mipmap.wdly, R.mipmap.ltcp, R.mipmap.dpgl, R.mipmap.jbmx};
    private String[] iconNamezj = {"农友问答", "在线咨询", "经验分享", "课程管理", "我的发布", "群组", "收藏", "关注", "我的日记", "我的留言", "力推产品", "店铺管理", "金币明细"};
    /**
     * Same pairing for the list used when "realname" is empty: icon and iconName hold 11 entries
     * each and are read with the same index.
     */
    private int[] icon = {R.mipmap.sqzj, R.mipmap.zxzx, R.mipmap.jyfx_f, R.mipmap.wdfb, R.mipmap.qz_l, R.mipmap.sc, R.mipmap.gz, R.mipmap.wdrj, R.mipmap.wdly, R.mipmap.dpgl, R.mipmap.jbmx};
    private String[] iconName = {"申请专家", "在线咨询", "经验分享", "我的发布", "群组", "收藏", "关注", "我的日记", "我的留言", "店铺管理", "金币明细"};
    private TextView loginTV, registerTV, nameTV, goldNumTV,
            geGoldTV, signTv;
    private RoundedImageView myHeadImg;
    private RelativeLayout settingBtn, rlUser, rlSign, personalRl;
    private List<MyhomeAdapter.ItemInfoModel> mlist;
    private MyhomeAdapter myhomeAdapter;
    private String headpic;
    private Dialog dialog;

    /**
     * Passes info through the arguments Bundle under "info", which the system keeps when it
     * recreates the fragment.
     */
    public static MyHomeFragment newInstance(String info) {
        Bundle args = new Bundle();
        MyHomeFragment fragment = new MyHomeFragment();
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myhome, null);
        // Captured before initView and initData because image loading and every request callback
        // below use mContext.
        mContext = getActivity();
        initView(view);
        initData();
        return view;
    }


    /**
     * Re-running initData here refreshes the menu, avatar, name, gold count and sign label after
     * returning from login, settings, personal or sign screens; on first display it therefore runs
     * twice, once from onCreateView and once here.
     */
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initView(View view) {
        rlSign = (RelativeLayout) view.findViewById(R.id.rl_sign);
        rlUser = (RelativeLayout) view.findViewById(R.id.rl_user);
        personalRl = (RelativeLayout) view.findViewById(R.id.personal_rl);
        personalRl.setOnClickListener(this);
        signTv = (TextView) view.findViewById(R.id.sign_tv);
        signTv.setOnClickListener(this);
        myHeadImg = (RoundedImageView) view.findViewById(R.id.myHeadImg);
        myHeadImg.setOnClickListener(this);
        mlistView = (ListView) view.findViewById(R.id.myHomeLV);
        mlistView.setFocusable(false);
        helpLV = (ListView) view.findViewById(R.id.helpLV);
        helpLV.setFocusable(false);
        loginTV = (TextView) view.findViewById(R.id.loginTV);
        loginTV.setOnClickListener(this);
        registerTV = (TextView) view.findViewById(R.id.registerTV);
        registerTV.setOnClickListener(this);
        settingBtn = (RelativeLayout) view.findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener(this);
        nameTV = (TextView) view.findViewById(R.id.nameTV);
        goldNumTV = (TextView) view.findViewById(R.id.goldNumTV);
        geGoldTV = (TextView) view.findViewById(R.id.geGoldTV);
    }

    /**
     * Each call rebuilds mlist and creates new adapters, so rows are replaced rather than appended
     * when onResume calls it again.
     */
    private void initData() {
        SharedPreferences sPreferences = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        tokenStr = sPreferences.getString("token", "");
        LogUtilLwq.d("liwq", tokenStr);
        mlist = new ArrayList<>();
        //未申请专家
        if ("".equals(sPreferences.getString("realname", ""))) {
            // The loop bound comes from icon, so iconName must have at least as many entries.
            for (int i = 0; i < icon.length; i++) {
                MyhomeAdapter.ItemInfoModel tempModel = new MyhomeAdapter.ItemInfoModel();
                tempModel.titleStr = iconName[i];
                tempModel.img = icon[i];
                mlist.add(tempModel);
            }
        } else {
            for (int i = 0; i < iconzj.length; i++) {
                MyhomeAdapter.ItemInfoModel tempModel = new MyhomeAdapter.ItemInfoModel();
                tempModel.titleStr = iconNamezj[i];
                tempModel.img = iconzj[i];
                mlist.add(tempModel);
            }
        }
        myhomeAdapter = new MyhomeAdapter(getActivity(), mlist, tokenStr);
        mlistView.setAdapter(myhomeAdapter);
        LogUtilLwq.v("chuxl", "getTotalUnreadNum():" + getTotalUnreadNum());
        //消息未读数
        if (!"".equals(sPreferences.getString("realname", "")) && myhomeAdapter != null) {
            myhomeAdapter.setUnReadView(getTotalUnreadNum());
        }

        // Called after setAdapter so it works on the rows of the adapter just set.
        SetListViewHigh.setListViewHeightBasedOnChildren(mlistView);
        // The help list always holds this single entry with its own adapter, rebuilt on every call
        // like the main list.
        List<MyhomeAdapter.ItemInfoModel> helpList = new ArrayList<>();
        MyhomeAdapter.ItemInfoModel helpModel = new MyhomeAdapter.ItemInfoModel();
        helpModel.titleStr = "帮助";
        helpModel.img = R.mipmap.bz;
        helpList.add(helpModel);
        MyhomeAdapter helpAdapter = new MyhomeAdapter(getActivity(), helpList, tokenStr);
        helpLV.setAdapter(helpAdapter);
        SetListViewHigh.setListViewHeightBasedOnChildren(helpLV);
        // Login state rests only on a non-empty token; a missing key yields the "" default and
        // counts as logged out.
        if (tokenStr != null && !"".equals(tokenStr)) {
            rlSign.setVisibility(View.GONE);
            rlUser.setVisibility(View.VISIBLE);
            headpic = sPreferences.getString("headpic", "");
            // Three avatar cases: empty shows the wutou placeholder, a value starting with "http"
            // is used as a full URL, and anything else is treated as a relative file name, so
            // "a.jpg" becomes the http_url_required string + "files/a.jpg".
            if ("".equals(headpic)) {
                myHeadImg.setImageResource(R.mipmap.wutou);
            } else if (headpic.startsWith("http")) {
                OkHttpClientManager.getDisplayImageDelegate()
                        .displayImage(myHeadImg, headpic, mContext);
            } else {
                OkHttpClientManager.getDisplayImageDelegate()
                        .displayImage(myHeadImg, mContext.getString(R.string.http_url_required).toString() + "files/" + headpic, mContext);
            }

            if ("".equals(sPreferences.getString("username", ""))) {
                nameTV.setText("姓名");
            } else {
                nameTV.setText(sPreferences.getString("username", ""));
            }
            // Both requests are asynchronous, so goldNumTV and signTv keep their previous text
            // until the callbacks write new values.
            requestGetGoldCount();
            requestSignType();
        } else {
            // Resets every user field because the same views survive across onResume calls and
            // could otherwise still show a previous session's name, avatar, gold count or sign
            // label.
            rlSign.setVisibility(View.VISIBLE);
            rlUser.setVisibility(View.GONE);
            myHeadImg.setImageResource(R.mipmap.wutou);
            nameTV.setText("姓名");
            goldNumTV.setText("金币数量：0");
            signTv.setText("签到");
        }
    }

    @Override
    public void onClick(View v) {
        // Each handled branch replaces this Intent; for an id outside the switch nothing is
        // started.
        Intent in = new Intent();
        SharedPreferences sp = getContext().getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // The token is read again at click time instead of using the field, so a click reflects
        // the preferences as they are now; this local shadows the field.
        String tokenStr = sp.getString("token", "");
        switch (v.getId()) {
            case R.id.loginTV:
                in = new Intent(getActivity(), LoginActivity.class);
                startActivity(in);
                break;
            case R.id.registerTV:
                in = new Intent(getActivity(), RegisterActivity.class);
                in.putExtra("style", 1);
                startActivity(in);
                break;
            // Settings and the avatar share one rule: with a token they open their screen, without
            // one they open LoginActivity.
            case R.id.settingBtn:
                if (tokenStr != null && !"".equals(tokenStr)) {
                    in = new Intent(getActivity(), SettingHomeActivity.class);
                } else {
                    in = new Intent(getContext(), LoginActivity.class);
                }
                startActivity(in);
                break;
            case R.id.myHeadImg:
                if (tokenStr != null && !"".equals(tokenStr)) {
                    in = new Intent(getContext(), PersonalActivity.class);
                } else {
                    in = new Intent(getContext(), LoginActivity.class);
                }
                startActivity(in);
                break;
            case R.id.sign_tv:
                if (tokenStr != null && !"".equals(tokenStr)) {
                    // Only the exact trimmed label "签到" triggers the sign request; that label is
                    // set by the logged-out branch and by requestSignType on code 200, while any
                    // other text, such as "已签到" after code 500, shows the toast instead.
                    if ("签到".equals(signTv.getText().toString().trim())) {
                        requestSign();
                    } else {
                        ToastUtil.showToast(mContext, "今日已签到，请明天再来");
                    }
                } else {
                    in = new Intent(getContext(), LoginActivity.class);
                    startActivity(in);
                }
                break;
        }
    }

    /**
     * 获取金币数量
     */
    public void requestGetGoldCount() {
        // Posts an empty parameter map to the goldcoin/count path under the base URL from
        // http_url_required.
        HashMap<String, String> params = new HashMap();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "goldcoin/count", mContext,
                params, new OkHttpClientManager.ResultCallback<PersonalBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtilLwq.e("liwq", "请求失败");
                        OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
                    }

                    @Override
                    public void onResponse(PersonalBean response) {
                        // Code 200 shows "金币数量：" followed by response.count; every other code
                        // passes msg and code as strings to doFail with the dialog field, as
                        // network errors do with the net_error text.
                        switch (response.code) {
                            case 200:
                                goldNumTV.setText("金币数量：" + response.count);
                                break;
                            default:
                                OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                                break;
                        }

                    }
                });
    }

    /**
     * 签到
     */
    private void requestSign() {
        // Posts to usersign/sign; on code 200 SignActivity opens, and signTv is not changed here
        // because the label is refreshed when onResume reruns initData and requestSignType.
        HashMap<String, String> params = new HashMap();
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "usersign/sign", mContext,
                params, new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtilLwq.e("liwq", "请求失败");
                        OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        switch (response.code) {
                            case 200:
                                Intent intent = new Intent(getContext(), SignActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                                break;
                        }
                    }
                });
    }

    /**
     * 获取签到状态
     */
    private void requestSignType() {
        // Sends a GET to the same usersign/sign path that requestSign posts to, and reads the
        // reply as the sign state.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString() + "usersign/sign", mContext,
                new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error only prints the stack trace, leaving signTv with
                        // whatever label it had.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(ResponseBean response) {
                        LogUtilLwq.v("liwq", "onResponse:" + response.toString());
                        // Code 200 means not yet signed and sets "签到", which enables the sign
                        // request in onClick; 500 means already signed and sets "已签到"; any other
                        // code goes to doFail.
                        switch (response.code) {
                            case 200:
                                signTv.setText("签到");
                                break;
                            case 500:
                                signTv.setText("已签到");
                                break;
                            default:
                                OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                                break;
                        }

                    }
                });
    }

}
