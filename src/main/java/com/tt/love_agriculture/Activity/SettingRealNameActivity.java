/*
 * Lets the user submit a real name and ID card number for verification, or shows an already stored
 * pair read-only. onCreate builds the views through initView, which reads "realname" and "idcard"
 * from the "usrInfo" preferences. A non-empty stored name locks both fields and hides the confirm
 * button, so no request can be sent. Otherwise confirm checks that both trimmed fields are
 * non-empty, requestRealName posts them as JSON, and code 200 leads to showRealNameSuccessDialog,
 * whose OK button closes the screen.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.Util.ToastUtil;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.json.RealNameJson;
import com.tt.love_agriculture.net.OkHttpClientManager;

public class SettingRealNameActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout backBtn;
    private Button okBt;
    private EditText nameEt;
    private EditText idcardEt;
    private TextView titleTv;
    /**
     * Assigned in onCreate and used as the Context for toasts, the request and doFail, so it must
     * be set before any click can arrive.
     */
    private Activity mContext;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_realname);
        mContext = this;
        // initView must run first because it looks up titleTv; setting the title before it would
        // dereference a null field.
        initView();
        titleTv.setText("实名认证");
    }

    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        nameEt = (EditText) findViewById(R.id.name_et);
        idcardEt = (EditText) findViewById(R.id.idcard_et);
        okBt = (Button) findViewById(R.id.ok_bt);
        okBt.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        SharedPreferences sPreferences = getSharedPreferences("usrInfo",Context.MODE_PRIVATE);
        String realname = sPreferences.getString("realname", "");
        String idcard = sPreferences.getString("idcard", "");
        //用户已经实名认证
        if (!realname.equals("")){
            nameEt.setText(realname);
            nameEt.setEnabled(false);
            idcardEt.setText(idcard);
            idcardEt.setEnabled(false);
            okBt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.ok_bt:
                // Trimming makes whitespace-only input count as empty, e.g. "  " becomes "", so
                // the toast shows and the method returns before any request is built.
                if (TextUtils.isEmpty(nameEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext,R.string.tip_name_empty);
                    return;
                }
                if (TextUtils.isEmpty(idcardEt.getText().toString().trim())) {
                    ToastUtil.showToast(mContext,R.string.tip_idcard_empty);
                    return;
                }
                requestRealName();
                break;
        }
    }

    private void requestRealName() {
        RealNameJson mJson = new RealNameJson();
        mJson.realname = nameEt.getText().toString().trim();
        mJson.idcard = idcardEt.getText().toString().trim();
        // Gson serializes the realname and idcard fields into a JSON body string; the trimmed
        // values are sent, not the raw field text.
        String userParams = new Gson().toJson(mJson);
        // The URL is the base string resource plus "use/realname"; onClick returns right away and
        // the outcome is handled only in the callback below.
        OkHttpClientManager.postAsyn(mContext.getString(R.string.http_url_required).toString() + "use/realname",mContext,userParams.toString(),new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("devtag", "请求错误");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null, mContext);
            }

            @Override
            public void onResponse(ResponseBean response) {
                LogUtilLwq.v("devtag", "onResponse:" + response.toString());
                // Only code 200 counts as success; any other code goes to doFail with the server
                // message and code as strings, and String.valueOf turns a null msg into "null".
                switch (response.code) {
                    case 200:
                        showRealNameSuccessDialog();
                        break;
                    default:
                        OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code), mContext);
                        break;
                }
            }
        });
    }

    /**
     * The message is a custom centered TextView set as the dialog's view, so the text comes from
     * tip_real_name_success rather than a dialog title.
     */
    public void showRealNameSuccessDialog() {
        TextView msg = new TextView(this);
        msg.setText(getResources().getString(R.string.tip_real_name_success));
        msg.setPadding(10, 10, 10, 10);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(18);
        msg.setTextColor(getResources().getColor(R.color.black));
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this,
                3);
        localBuilder.setView(msg);
        localBuilder.setPositiveButton(getResources().getString(R.string.ok),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface,
                                        int paramAnonymousInt) {
                        paramAnonymousDialogInterface.dismiss();
                        // Dismissing first and then finishing returns the user to the screen that
                        // opened this one.
                        finish();

                    }
                });
        localBuilder.create().show();
    }
}
