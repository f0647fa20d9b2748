/*
 * Help menu with two buttons, each opening its own detail screen: hep1Btn starts
 * SettingHelpDetail1Activity and hep2Btn starts SettingHelpDetail2Activity. The title is set after
 * initView, which is where titleTv gets assigned.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class SettingHelpActivity extends AppCompatActivity implements View.OnClickListener {

    private Button hep1Btn;
    private Button hep2Btn;
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hep);

        initView();
        titleTv.setText("帮助");
    }

    private void initView() {
        hep1Btn = (Button) findViewById(R.id.hep1Btn);
        hep1Btn.setOnClickListener(this);
        hep2Btn = (Button) findViewById(R.id.hep2Btn);
        hep2Btn.setOnClickListener(this);
        // titleTv is looked up here but gets no click listener, unlike the two buttons.
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hep1Btn:
                // A new Intent is built per click and carries no extras, so the detail screen
                // shows only its own layout and title.
                Intent intent =new Intent(this, SettingHelpDetail1Activity.class);
                startActivity(intent);
                break;
            case R.id.hep2Btn:
                Intent intent2 =new Intent(this, SettingHelpDetail2Activity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }



}
