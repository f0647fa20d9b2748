/*
 * Static help page: shows activity_setting_hep_detail1 and sets the title, which initView must
 * look up first.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class SettingHelpDetail1Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hep_detail1);

        initView();
        titleTv.setText("帮助");
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        // Only a default branch exists and initView registers no listener, so this handler has no
        // effect.
        switch (v.getId()) {
            default:
                break;
        }

    }



}
