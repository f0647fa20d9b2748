/*
 * Shows a static help page about ways to get gold coins, with the title set in code to "帮助" and a
 * back button that closes the page.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

/**
 * 金币获取方式
 */

public class GoldCoinMethodActivity extends AppCompatActivity{
    private TextView titleTv;
    private RelativeLayout backRl;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goldcoinmethod);
        titleTv = (TextView) findViewById(R.id.title_tv);
        backRl = (RelativeLayout) findViewById(R.id.backBtn);
        titleTv.setText("帮助");
        // The back row only closes this screen; HelpActivity is one screen that starts this page.
        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
