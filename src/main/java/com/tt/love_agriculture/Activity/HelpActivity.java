/*
 * Help menu screen with a back button and two rows: one opens DownLoadApkActivity and the other
 * opens GoldCoinMethodActivity. Setup runs in a fixed order. Views are found first, then the title
 * is set, then click listeners are attached to the three rows.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

/**
 * 帮助页面
 */

public class HelpActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * 帮助标题
     */
    private TextView titleTv;
    /**
     * 返回监听
     */
    private RelativeLayout backRl;
    /**
     * 下载App
     */
    private RelativeLayout oneRl;
    /**
     * 获取金币
     */
    private RelativeLayout twoRl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // initView must come first, since initData and setListener use the views it assigns.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
        backRl = (RelativeLayout) findViewById(R.id.backBtn);
        oneRl = (RelativeLayout) findViewById(R.id.rl_help_one);
        twoRl = (RelativeLayout) findViewById(R.id.rl_help_two);
    }

    private void initData() {
        titleTv.setText("帮助");
    }

    private void setListener() {
        backRl.setOnClickListener(this);
        oneRl.setOnClickListener(this);
        twoRl.setOnClickListener(this);
    }

    /**
     * Each row starts its page on top of this one, so back from that page returns here; only
     * backBtn closes this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.rl_help_one:
                	startActivity(new Intent(this,DownLoadApkActivity.class));
                break;
            case R.id.rl_help_two:
               startActivity(new Intent(this,GoldCoinMethodActivity.class));
                break;
        }
    }
}
