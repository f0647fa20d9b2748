/*
 * Second step of phone binding: takes the number from the "phone" extra and asks the server to
 * text a code to it as soon as the screen opens. Once VerifyCodeView reports complete input, it
 * sends that code for checking. Both requests go through OkHttpClientManager.postAsyn with a
 * parameter map and a ResultCallback of ResponseBean. A successful bind stores the number under
 * "phonenumber" in the "usrInfo" preferences, the key the binding screen and logout also use. It
 * then shows a dialog whose OK button closes this screen.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;
import com.tt.love_agriculture.Util.LogUtilLwq;
import com.tt.love_agriculture.bean.ResponseBean;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.view.VerifyCodeView;

import java.util.HashMap;

public class SettingBindingPhoneCodeActivity extends AppCompatActivity implements View.OnClickListener{

    private Activity mContext;
    private TextView titleTv;
    private RelativeLayout backBtn;

    VerifyCodeView verifyCodeView;

    private TextView phoneTv;
    private TextView regain;

    private String phone;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bindingphonecode);
        mContext = this;
        // Read before initView because initView writes it into phoneTv; if the extra is absent,
        // phone stays null.
        phone = getIntent().getStringExtra("phone");
        initView();
        titleTv.setText("绑定手机");

        // Every time the screen opens it triggers one SMS request; the regain link sends another.
        requestSmsCode();
    }

    private void initView(){
         backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        phoneTv = (TextView) findViewById(R.id.phone_tv);
        verifyCodeView= (VerifyCodeView) findViewById(R.id.verify_code_view);
        phoneTv.setText(phone);
        regain = (TextView) findViewById(R.id.regain);
        regain.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Runs once the view reports complete input; the text from getEditContent is sent
                // unchanged as the code.
                requestCheckCode(verifyCodeView.getEditContent());
            }

            @Override
            public void invalidContent() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.regain:
                requestSmsCode();
                break;
            default:
                break;
        }
    }

    public  void requestSmsCode() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        // codeType is 3 here, while the password-reset screen sends 1 to the same path.
        params.put("codeType", "3");

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"sms/sendcode", mContext, params, new OkHttpClientManager.ResultCallback<ResponseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LogUtilLwq.e("liwq", "请求失败");
                        // Network errors go through doFail with the dialog field, passing the
                        // net_error string and no code.
                        OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null,mContext);

                    }
                    @Override
                    public void onResponse(ResponseBean response) {
                        // code is compared as an int; 200 is only logged, and any other value goes
                        // to doFail with msg and code turned into text.
                        switch (response.code) {
                            case 200:
                                LogUtilLwq.d("liwq", "请求成功");

                                break;
                            default:
                                OkHttpClientManager.doFail(dialog, String.valueOf(response.msg), String.valueOf(response.code),mContext);
                                break;
                        }
                    }
                });
    }

    public  void requestCheckCode(String codeStr) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("code", codeStr);

        OkHttpClientManager.postAsyn(getString(R.string.http_url_required).toString()+"bindphone", mContext, params, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtilLwq.e("liwq", "请求失败");
                OkHttpClientManager.doFail(dialog, getString(R.string.net_error), null,mContext);

            }
            @Override
            public void onResponse(ResponseBean response) {
                switch (response.code) {
                    case 200:
                        // commit writes synchronously before the dialog appears, so the number is
                        // stored by the time the user closes the screen.
                        SharedPreferences usrInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
                        SharedPreferences.Editor et = usrInfo.edit();
                        et.putString("phonenumber", phone);
                        et.commit();

                        showBindSuccessDialog();
                        break;
                    default:
                        // A rejected code shows the server's msg and leaves the screen open for
                        // another attempt.
                        LogUtil.toastCenter(mContext, response.msg);
                        break;
                }
            }
        });



    }

    public void showBindSuccessDialog() {
        TextView localTextView = new TextView(this);
        localTextView.setText(getResources().getString(R.string.tip_bind_phone_success));
        localTextView.setPadding(10, 10, 10, 10);
        localTextView.setGravity(Gravity.CENTER);
        localTextView.setTextSize(18.0F);
        localTextView.setTextColor(getResources().getColor(R.color.black));
        // The text view is built in code and set as the dialog's whole content; THEME_HOLO_LIGHT
        // sets the dialog's style.
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        localBuilder.setView(localTextView);
        localBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface,
                                        int paramAnonymousInt) {
                        // The dialog is dismissed first, then finish() closes this screen.
                        paramAnonymousDialogInterface.dismiss();
                        finish();
                    }
                });
        localBuilder.create().show();
    }

}
