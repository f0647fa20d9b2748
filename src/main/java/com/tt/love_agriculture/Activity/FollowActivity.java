/*
 * Menu screen for followed items with two rows: one opens FollowExpertActivity, the other opens
 * FollowShopActivity, and the back button closes the screen.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class FollowActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleTv;
    private Dialog dialog;
    private RelativeLayout backBtn;
    private RelativeLayout expertRl;
    private RelativeLayout shopRl;
    private Activity mContxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        // Keeps the activity as the context that onClick gives to the intents.
        mContxt =this;
        initView();
        // This has to come after initView, because titleTv is only assigned there.
        titleTv.setText(R.string.string_follow);
    }
    private void initView() {
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = findViewById(R.id.title_tv);
        expertRl = findViewById(R.id.expert_rl);
        expertRl.setOnClickListener(this);
        shopRl= findViewById(R.id.shop_rl);
        shopRl.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // A single Intent is created for each click, and only its target class depends on which
        // row was tapped.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.expert_rl:
                intent.setClass(mContxt,FollowExpertActivity.class);
                startActivity(intent);
                break;
            case R.id.shop_rl:
                intent.setClass(mContxt,FollowShopActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
