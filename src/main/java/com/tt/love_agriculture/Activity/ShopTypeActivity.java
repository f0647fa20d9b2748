/*
 * Lets the user pick one of two shop types and returns the choice to the calling screen as an
 * activity result. Tapping either option finishes with result code 1001 and a "type" extra of "cj"
 * or "jxs". Back finishes without setting a result.
 */
package com.tt.love_agriculture.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;

public class ShopTypeActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout cjLl;
    private LinearLayout jxsLl;
    private Activity mContext;
    private Dialog dialog;
    private RelativeLayout backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        mContext = this;
        initView();

        // titleTv is assigned inside initView, so this call has to come after initView.
        titleTv.setText("店铺类型");
    }
    private TextView titleTv;



    private void initView() {
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        cjLl = (LinearLayout) findViewById(R.id.cj_ll);
        cjLl.setOnClickListener(this);
        jxsLl = (LinearLayout) findViewById(R.id.jxs_ll);
        jxsLl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // No result is set here, so a caller using startActivityForResult receives
            // RESULT_CANCELED.
            case R.id.backBtn:
                finish();
                break;
            case R.id.cj_ll:
                // The class set on the intent does not affect where a result goes; setResult
                // always delivers to whichever activity started this one for a result.
                intent.setClass(mContext, RegisterShopActivity.class);
                intent.putExtra("type", "cj");
                // Callers should check for result code 1001 and then read the "type" extra to
                // learn the chosen shop type.
                setResult(1001, intent);
                finish();
                break;
            case R.id.jxs_ll:
                intent.setClass(mContext, RegisterShopActivity.class);
                intent.putExtra("type", "jxs");
                setResult(1001, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
