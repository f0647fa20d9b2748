/*
 * Password change screen: the user types the old and new password and taps modify, which posts
 * both to "resetpwd". No local check is made on either field, so empty values are sent as they
 * are. Code 200 opens a dialog whose button starts LoginActivity and closes this screen. Other
 * codes and network errors go to OkHttpClientManager.doFail.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.HashMap;

public class SettingSetPwActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private Button modifyBtn;
    private EditText ypwdEt;
    private EditText xpwdEt;
    private TextView titleTv;
    private Activity mContext;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_setpw);
        // Set before initView and used as the Context for the request, doFail and the login intent
        // built in the success dialog.
        mContext = this;
        initView();
        titleTv.setText("密码修改");
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        modifyBtn = (Button) findViewById(R.id.modifyBtn);
        modifyBtn.setOnClickListener(this);
        ypwdEt = (EditText) findViewById(R.id.ypwd_et);
        xpwdEt = (EditText) findViewById(R.id.xpwd_et);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.modifyBtn:
                // The request is sent straight away, with no check that either field has content.
                requestModifyPwd();
                break;
        }
    }

    public void requestModifyPwd() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The old password from ypwdEt goes under "password" and the new one from xpwdEt under
        // "newPassword"; both are trimmed, so " abc " is sent as "abc".
        params.put("password", ypwdEt.getText().toString().trim());
        params.put("newPassword", xpwdEt.getText().toString().trim());
        // Unlike the real-name screen, which sends a JSON string, this passes the map itself to
        // postAsyn.
        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString() + "resetpwd", mContext, params, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("devtag", "请求失败");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ResponseBean response) {
                // Only code 200 is treated as success; every other code, with its message, is
                // handed to doFail.
                switch (response.code) {
                    case 200:
                        LogUtilLwq.d("devtag", "密码修改成功");
                        showModifySuccessDialog();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }

    /**
     * The confirm button is labelled with tip_go_login, and the dialog body is a custom centered
     * TextView.
     */
    public void showModifySuccessDialog() {
        TextView msg = new TextView(this);
        msg.setText(getResources().getString(R.string.tip_modify_pwd_success));
        msg.setPadding(10, 10, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(18);
        msg.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this,
                3);
        localBuilder.setView(msg);
        localBuilder.setPositiveButton(getResources().getString(R.string.tip_go_login),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface,
                                        int paramAnonymousInt) {
                        paramAnonymousDialogInterface.dismiss();
                        // After a password change the user is sent to log in again, and finish
                        // keeps Back from returning to this form.
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
        localBuilder.create().show();
    }
}
