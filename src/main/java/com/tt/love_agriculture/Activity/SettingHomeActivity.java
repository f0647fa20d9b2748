/*
 * Settings hub: each button opens a sub-screen, and the logout button wipes the stored login data.
 * Field names and view ids differ from their targets. safeBtn uses R.id.setPwBtn and opens
 * SettingSafeActivity, while xieYiBtn uses R.id.bindingPhoneBtn and opens SettingXieyiActivity.
 * onClick dispatches by view id, so the case labels, not the field names, decide which screen
 * opens.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class SettingHomeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button safeBtn;
    private Button xieYiBtn;
    private Button helpBtn;
    private Button logoutBtn;

    private RelativeLayout backBtn;

    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);

        initView();
        titleTv.setText("设置");
    }

    private void initView() {
        safeBtn = (Button) findViewById(R.id.setPwBtn);
        safeBtn.setOnClickListener(this);
        xieYiBtn = (Button) findViewById(R.id.bindingPhoneBtn);
        xieYiBtn.setOnClickListener(this);
        helpBtn = (Button) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(this);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);

        titleTv = (TextView) findViewById(R.id.title_tv);
        // Clicks on the title reach onClick but match no case, so they do nothing.
        titleTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.setPwBtn:
                Intent intent =new Intent(this, SettingSafeActivity.class);
                startActivity(intent);
                break;
            case R.id.bindingPhoneBtn:
                Intent intent1 =new Intent(this, SettingXieyiActivity.class);
                startActivity(intent1);
                break;
            case R.id.helpBtn:
                Intent intent2 =new Intent(this, SettingHelpActivity.class);
                startActivity(intent2);
                break;
            case R.id.logoutBtn:
                logout();
                break;
            default:
                break;
        }

    }

    private void logout(){

        // Logout overwrites each key with an empty string rather than removing it; the binding
        // screen treats an empty "phonenumber" as no bound number.
        SharedPreferences usrInfo = getSharedPreferences("usrInfo", MODE_PRIVATE);
        SharedPreferences.Editor et = usrInfo.edit();
        et.putString("id", "");
        et.putString("phonenumber", "");
        et.putString("token", "");
        et.putString("headpic", "");
        et.putString("username", "");
        et.putString("sex", "");
        et.putString("birth", "");
        et.putString("realname", "");
        // commit writes synchronously, so the cleared values are stored before finish() runs.
        et.commit();

        // The "focuslist" preferences hold a single "list" entry, which is emptied the same way.
        SharedPreferences focuslist = getSharedPreferences("focuslist", MODE_PRIVATE);
        SharedPreferences.Editor etlist = focuslist.edit();
        etlist.putString("list", "");
        etlist.commit();

        // Only this screen closes; logout opens no other screen.
        finish();
    }


}
