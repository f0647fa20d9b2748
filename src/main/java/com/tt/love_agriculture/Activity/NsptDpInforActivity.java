/*
 * Displays the store details handed over in the store page's extras. Nothing is fetched except the
 * licence image, which loadImage looks up under the server's files path and skips when the extra
 * is empty.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.R;

/**
 * 农商平台店铺信息：联系人、简介、地址、电话、营业执照
 */
public class NsptDpInforActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nspt_dp_infor);
        // Every field comes from the launching intent; an absent extra leaves its text view empty.
        Intent intent = getIntent();
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_dpinfor_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.name_dpinfor_tv)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.desc_dpinfor_tv)).setText(intent.getStringExtra("desc"));
        ((TextView) findViewById(R.id.address_dpinfor_tv)).setText(intent.getStringExtra("address"));
        ((TextView) findViewById(R.id.phone_dpinfor_tv)).setText(intent.getStringExtra("phone"));
        loadImage(intent.getStringExtra("licence"), (ImageView) findViewById(R.id.licence_dpinfor_iv));
    }
}
