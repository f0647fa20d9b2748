/*
 * A two-tab screen that swaps ParticipateFragment and LaunchFragment in the frag_myzxzx container.
 * Each tab header gets a highlighted text color and a visible underline when selected, and the
 * other tab's header goes back to plain. The back icon closes the screen and the add icon opens
 * AddZxzxActivity. The participate tab is shown first.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tt.love_agriculture.Fragment.LaunchFragment;
import com.tt.love_agriculture.Fragment.ParticipateFragment;
import com.tt.love_agriculture.R;

public class MyZxzxActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout participateRl,launchRl;
    private TextView participateTv,launchTv;
    private View participateView,launchView;
    private ImageView backIv,addIv;
    /**
     * Reused for each switch, and a fresh transaction is begun every time because a transaction
     * can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myzxzx);
        initView();
        setLisenter();
    }

    /*
    *
    *
    * 初始化控件*/
    private void initView() {
        participateRl = (RelativeLayout) findViewById(R.id.rl_participate_myzxzx);
        participateTv = (TextView) findViewById(R.id.tv_participate_myzxzx);
        participateView = findViewById(R.id.view_participate_myzxzx);

        launchRl = (RelativeLayout) findViewById(R.id.rl_mylaunch_myzxzx);
        launchTv = (TextView) findViewById(R.id.tv_mylaunch_myzxzx);
        launchView = findViewById(R.id.view_mylaunch_myzxzx);

        backIv = (ImageView) findViewById(R.id.iv_myzxzx_back);
        addIv = (ImageView) findViewById(R.id.iv_myzxzx_add);

        // The initial fragment is added only when the container is empty, so the fragment restored
        // after recreation is not doubled.
        if (getSupportFragmentManager().findFragmentById(R.id.frag_myzxzx) == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frag_myzxzx,new ParticipateFragment());
            // Commits even after the state has been saved, at the cost of the change possibly
            // being lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void setLisenter() {
        backIv.setOnClickListener(this);
        addIv.setOnClickListener(this);
        participateRl.setOnClickListener(this);
        launchRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_myzxzx_back:
                finish();
                break;
            case R.id.iv_myzxzx_add:
                startActivity(new Intent(this,AddZxzxActivity.class));
                break;
            case R.id.rl_participate_myzxzx:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Replace puts in a new fragment instance on every tap, even when that tab is
                // already showing.
                fragmentTransaction.replace(R.id.frag_myzxzx,new ParticipateFragment());
                fragmentTransaction.commitAllowingStateLoss();
                // The selected tab gets text color 0xFF2F973B and a visible underline in
                // mainColor; the other tab's text goes to opaque black and its underline is
                // hidden.
                participateTv.setTextColor(0xFF2F973B);
                participateView.setVisibility(View.VISIBLE);
                // Context.getDrawable(int) needs API level 21 or higher.
                participateView.setBackground(getDrawable(R.color.mainColor));

                launchTv.setTextColor(0xFF000000);
                launchView.setVisibility(View.GONE);

                break;
            case R.id.rl_mylaunch_myzxzx:
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frag_myzxzx,new LaunchFragment());
                fragmentTransaction.commitAllowingStateLoss();
                launchTv.setTextColor(0xFF2F973B);
                launchView.setVisibility(View.VISIBLE);
                launchView.setBackground(getDrawable(R.color.mainColor));

                participateTv.setTextColor(0xFF000000);
                // The participate underline is tinted black before being hidden; choosing that tab
                // again sets it back to mainColor.
                participateView.setBackground(getDrawable(R.color.black));
                participateView.setVisibility(View.GONE);

                break;
        }
    }

}
