/*
 * Second static help page: shows activity_setting_hep_detail2 under the same title as the first,
 * set after initView finds titleTv.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class SettingHelpDetail2Activity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hep_detail2);

        initView();
        titleTv.setText("帮助");
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.title_tv);
    }

    @Override
    public void onClick(View v) {
        // Only a default branch exists and no listener is set in initView, so a click delivered
        // here does nothing.
        switch (v.getId()) {
            default:
                break;
        }

    }
}
