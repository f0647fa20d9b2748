/*
 * Shows the user's orders in five tabs, one YzscMyOrderFragment per status filter, under a title
 * bar whose search icon opens SearchActivity for orders. initData reads the starting tab from the
 * launching intent and then builds the pager, so initView must have run first.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tt.love_agriculture.Adapter.MorePagerAdapter;
import com.tt.love_agriculture.Fragment.YzscMyOrderFragment;
import com.tt.love_agriculture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优质商城 - 我的订单
 */
public class YzscMyOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView returnIv,
            searchIv;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index of the tab shown first, read from the int extra "pageType"; it defaults to 0, the
     * all-orders tab.
     */
    private int pageType;

    /**
     * Tab labels by index; this array must keep the same length and order as the fragment list
     * built in setupViewPager.
     */
    private String[] titles = {"全部","待付款","待发货","待收货","待评价"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_myorder);
        initView();
        initData();
        initEvent();
    }

    protected void initView() {
        titleTv = findViewById(R.id.title_tv);
        searchIv = findViewById(R.id.search_iv);
        returnIv = findViewById(R.id.backBtn);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Each fragment gets the status string it filters by: "" for all orders, then "0" to "3"
        // in the order of titles.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(YzscMyOrderFragment.newInstance(""));//全部：0代付款；1代发货；2待收货；3交易完成
        fragments.add(YzscMyOrderFragment.newInstance("0"));
        fragments.add(YzscMyOrderFragment.newInstance("1"));
        fragments.add(YzscMyOrderFragment.newInstance("2"));
        fragments.add(YzscMyOrderFragment.newInstance("3"));

        MorePagerAdapter morePagerAdapter = new MorePagerAdapter(getSupportFragmentManager(),titles,fragments);
        viewPager.setAdapter(morePagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after the adapter and tabs are wired, so pageType must already be read; ViewPager
        // clamps a value outside 0 to 4 to the nearest page.
        viewPager.setCurrentItem(pageType);
    }

    @SuppressLint("WrongConstant")
    protected void initData() {
        // Falls back to the all-orders tab when there is no intent; otherwise a missing extra also
        // gives 0.
        Intent mIntent = getIntent();
        if (mIntent == null) {
            pageType = 0;
        } else {
            pageType = getIntent().getIntExtra("pageType", 0);
        }

        titleTv.setText("我的订单");
        searchIv.setVisibility(View.VISIBLE);
        setupViewPager(viewPager);
    }

    private void initEvent() {
        searchIv.setOnClickListener(this);
        returnIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            // Opens SearchActivity tagged "yzscorder" whichever tab is showing.
            case R.id.search_iv:
                Intent intent = new Intent();
                intent.putExtra("type", "yzscorder");
                intent.setClass(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
