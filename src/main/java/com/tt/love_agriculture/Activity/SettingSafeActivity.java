/*
 * Account and security menu that sends each button to its screen according to the stored login
 * state. Every click reads "token" and "phonenumber" from the "usrInfo" preferences, and an empty
 * token sends the user to LoginActivity instead of the chosen screen. Changing the password also
 * needs a stored phone number and is refused with a centered toast if there is none.
 */
package com.tt.love_agriculture.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.LogUtil;

public class SettingSafeActivity extends AppCompatActivity implements View.OnClickListener {
    private Button setPwBtn;
    private Button bindingBtn;//绑定手机
    private Button realNameBtn;
    private RelativeLayout backBtn;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_safe);
        initView();
        titleTv.setText("账号与安全");
    }

    private void initView() {
        setPwBtn = (Button) findViewById(R.id.setPwBtn);
        setPwBtn.setOnClickListener(this);
        bindingBtn = (Button) findViewById(R.id.bindingPhoneBtn);
        bindingBtn.setOnClickListener(this);
        realNameBtn = (Button) findViewById(R.id.realNameBtn);
        realNameBtn.setOnClickListener(this);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Preferences are read on every click rather than once in onCreate, so a token or phone
        // number saved by another screen is seen when the user comes back; a missing key reads as
        // "".
        SharedPreferences sPreferences = getSharedPreferences("usrInfo",
                Context.MODE_PRIVATE);
        String tokenStr = sPreferences.getString("token", "");
        String phoneStr = sPreferences.getString("phonenumber", "");
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.setPwBtn:
                // The phone check comes before the token check: with neither stored, the user gets
                // the toast, not the login screen.
                if("".equals(phoneStr)){
                    LogUtil.toastCenter(this,"请线绑定手机后再修改密码");
                    return;
                }
                if ("".equals(tokenStr)) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, SettingSetPwActivity.class);
                    startActivity(intent);
                }
                break;
            // Both remaining cases choose only the target class and share one startActivity call.
            case R.id.bindingPhoneBtn: {
                if ("".equals(tokenStr)) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    intent = new Intent(this, SettingBindingPhoneActivity.class);
                }
                startActivity(intent);
            }
            break;

            case R.id.realNameBtn: {
                if ("".equals(tokenStr)) {
                    intent = new Intent(this, LoginActivity.class);
                } else {
                    intent = new Intent(this, SettingRealNameActivity.class);
                }
                startActivity(intent);
            }
                break;
        }
    }
}
