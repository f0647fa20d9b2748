/*
 * Lets the user choose between publishing a "need" or a "provide" entry. Either choice opens
 * XcbstFabuActivity with that value in the "type" extra, and the chooser closes itself after a
 * click.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class XcbstTypeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private TextView needTv;
    private TextView provideTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcbst_type);
        initView();
        initEvent();
    }

    private void initView() {
        titleTv = findViewById(R.id.title_tv);
        needTv = findViewById(R.id.need_tv);
        provideTv = findViewById(R.id.provide_tv);
        titleTv.setText("类型");
    }

    private void initEvent() {
        needTv.setOnClickListener(this);
        provideTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both choices; only its "type" extra differs.
        Intent intent = new Intent(XcbstTypeActivity.this,XcbstFabuActivity.class);
        switch (v.getId()) {
            case R.id.need_tv:
                intent.putExtra("type","need");
                startActivity(intent);

                break;
            case R.id.provide_tv:
                intent.putExtra("type","provide");
                startActivity(intent);

                break;
        }
        // This runs after the switch, so the chooser closes on any click it receives. Only the two
        // option views are registered as click targets.
        finish();
    }
}
