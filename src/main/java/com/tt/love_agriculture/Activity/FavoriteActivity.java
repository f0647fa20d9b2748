/*
 * Menu screen for the user's favourites: it shows four rows, and each row opens its own favourites
 * list activity, while the back area closes the screen.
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

/**
 * 我的收藏
 */
public class FavoriteActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout backBtn;
    private TextView titleTv;
    private RelativeLayout zxRl,nsptRl,xcbstRl,yxspRl;
    private Dialog dialog;
    /**
     * Holds this activity so the click handler can use it as the Intent's context.
     */
    private Activity mContxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        mContxt=this;
        initView();
        // Must run after initView, because titleTv is only looked up there.
        titleTv.setText(R.string.favorite);
    }

    private void initView() {
        backBtn=(RelativeLayout)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        titleTv=(TextView)findViewById(R.id.title_tv);

        zxRl=(RelativeLayout)findViewById(R.id.zx_rl);
        zxRl.setOnClickListener(this);

        xcbstRl=(RelativeLayout)findViewById(R.id.xcbst_rl);
        xcbstRl.setOnClickListener(this);

        yxspRl=(RelativeLayout)findViewById(R.id.yxsp_rl);
        yxspRl.setOnClickListener(this);

        nsptRl=(RelativeLayout)findViewById(R.id.nspt_rl);
        nsptRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click, and its target class is set only in the row branches; the
        // back branch never uses it.
        Intent intent=new Intent();
        switch(v.getId()){
            // No default branch, so clicks from any other view do nothing.
            case R.id.backBtn:
                finish();
                break;
            case R.id.zx_rl:
                // Each row opens its own favourites activity with no extras.
                intent.setClass(mContxt, FavoriteZXActivity.class);
                startActivity(intent);

                break;
            case R.id.xcbst_rl:
                intent.setClass(mContxt, FavoriteXCBSTActivity.class);
                startActivity(intent);
                break;
            case R.id.yxsp_rl:
               intent.setClass(mContxt, FavoriteYXSPActivity.class);
               startActivity(intent);
                break;
            case R.id.nspt_rl:
               intent.setClass(mContxt, FavoriteNSPTActivity.class);
               startActivity(intent);
                break;

        }
    }

}
