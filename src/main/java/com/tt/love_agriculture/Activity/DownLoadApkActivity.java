/*
 * Shows a static screen titled "帮助" whose back area closes the activity.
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
 * APK
 */
public class DownLoadApkActivity extends AppCompatActivity {


    private TextView titleTv;
    private RelativeLayout backRl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloadapk);

        //初始化控件
        titleTv = (TextView)findViewById(R.id.title_tv);
        // The view with id backBtn is a RelativeLayout in this layout, not a button, so the cast
        // has to match that type.
        backRl = (RelativeLayout)findViewById(R.id.backBtn);

        //赋值
        titleTv.setText("帮助");

        backRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadApkActivity.this.finish();
            }
        });

    }
}
