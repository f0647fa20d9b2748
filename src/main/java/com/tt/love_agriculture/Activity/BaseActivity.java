/*
 * Shared helpers for the app's activities: a progress dialog built on first use, server image
 * loading, a return-status label, a login check, and instant-messaging login. The "id" entry in
 * the usrInfo preferences is the state they share; isUserLogin, initImMsg and the signature
 * callback all read it. initImMsg calls getImSign only when a user is stored and the messaging SDK
 * reports a different login user. getImSign fetches a signature and passes it, with the stored id,
 * to loginIm, whose result is only logged.
 */
package com.tt.love_agriculture.Activity;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.bean.ImSignEntity;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.ProgressDialog;

/**
 * Activity 基类：等待框、图片加载、登录状态和即时通讯登录
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Null until showProgressDialog first runs; after that the same instance is reused.
     */
    protected ProgressDialog mProgressDialog;

    protected void showProgressDialog() {
        // Posted to the UI thread, so network callbacks can call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog.Builder(BaseActivity.this)
                            .setCancelable(false)
                            .create();
                }

                mProgressDialog.setTitleText("正在加载...");
                // Skips show() while the activity is finishing, so no dialog is opened on a
                // closing window.
                if (!isFinishing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    protected void dismissPgDialog() {
        // Does nothing if the dialog was never built.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * 加载服务器图片，headpic 为逗号分隔的文件名（只显示第一张）或完整地址
     */
    protected void loadImage(String headpic, ImageView iv) {
        if (TextUtils.isEmpty(headpic)) {
            return;
        }
        // Only the text before the first comma is used, so "a.jpg,b.jpg" loads base +
        // "files/a.jpg"; an http-prefixed value is loaded as it is. Unlike
        // AddRPActivity.showPhoto, spaces are not stripped here.
        String pic = headpic.split(",")[0];
        String urlStr = pic.startsWith("http") ? pic : getString(R.string.http_url_required) + "files/" + pic;
        Glide.with(this).load(urlStr).into(iv);
    }

    /**
     * 退货状态：0 退货申请中，1 退货成功，2 退货被拒绝
     */
    protected String getRejectGoodsStatus(String status) {
        if ("0".equals(status)) {
            return "退货申请中";
        } else if ("1".equals(status)) {
            return "退货成功";
        } else if ("2".equals(status)) {
            return "退货被拒绝";
        }
        // Any other value, including null, gives an empty string.
        return "";
    }

    /**
     * 用户是否已登录
     */
    protected boolean isUserLogin() {
        // Logged in means only that a non-empty id is stored; the token is not checked.
        return !TextUtils.isEmpty(getSharedPreferences("usrInfo", MODE_PRIVATE).getString("id", ""));
    }

    /**
     * 获取即时通讯签名并登录即时通讯
     */
    protected void getImSign() {
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "im/usersig", this,
                new OkHttpClientManager.ResultCallback<ImSignEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e(TAG, "获取IM签名失败", e);
                    }

                    @Override
                    public void onResponse(ImSignEntity response) {
                        // Both a 200 code and a non-empty sig are needed; anything else is only
                        // logged.
                        if (response.code == 200 && !TextUtils.isEmpty(response.sig)) {
                            // The id is read when the response arrives, not when the request was
                            // made.
                            String userId = getSharedPreferences("usrInfo", MODE_PRIVATE).getString("id", "");
                            loginIm(userId, response.sig);
                        } else {
                            Log.e(TAG, "获取IM签名失败：" + response.msg);
                        }
                    }
                });
    }

    private void loginIm(String userId, String sig) {
        // Success and failure are only logged; there is no retry.
        TIMManager.getInstance().login(userId, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM登录失败：" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "IM登录成功");
            }
        });
    }

    /**
     * 已登录而即时通讯未登录（如重新打开应用）时登录即时通讯
     */
    protected void initImMsg() {
        SharedPreferences sPreferences = getSharedPreferences("usrInfo", MODE_PRIVATE);
        String userId = sPreferences.getString("id", "");
        // A null login user from the SDK counts as different, so a stored user then triggers a
        // fresh signature fetch.
        if (!TextUtils.isEmpty(userId) && !userId.equals(TIMManager.getInstance().getLoginUser())) {
            getImSign();
        }
    }
}
