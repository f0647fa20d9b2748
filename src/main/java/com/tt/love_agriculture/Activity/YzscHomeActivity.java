/*
 * Hosts the quality mall as five fragment pages in a pager that is kept in step with a five-button
 * radio bar and a title bar. Choosing a radio button and swiping a page both lead into switchTab,
 * which moves the pager, checks the matching button and shows the title, search box or search icon
 * that suits that page. Text submitted from the search box goes to the goods-list fragment held in
 * a field. The search icon opens SearchActivity only from the chain-shop page. onCreate runs
 * initView first because initData and initEvent both use the views it looks up.
 */
package com.tt.love_agriculture.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tt.love_agriculture.Fragment.ChainShopFragment;
import com.tt.love_agriculture.Fragment.ShoppingCartFragment;
import com.tt.love_agriculture.Fragment.YzscGoodsListFragment;
import com.tt.love_agriculture.Fragment.YzscHomeFragment;
import com.tt.love_agriculture.Fragment.YzscPersonalFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.ViewPagerAdapter;
import com.tt.love_agriculture.view.CustomViewPager;

/**
 * 优质商城
 */
public class YzscHomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private EditText titleEt;
    private ImageView returnIv,
            searchIv;
    private RadioGroup mYzspRadioGroup;
    private RadioButton mYzspHomeRb;//优质商品
    private RadioButton mYzspSPRb;//商品
    private RadioButton mYzspLSRb;//连锁店
    private RadioButton mYzspGWRb;//购物车
    private RadioButton mYzspWDRb;//我的商城

    private CustomViewPager viewPager;
    /**
     * Set in setupViewPager to the page-1 fragment so the title search box can hand it queries; it
     * stays null until initData has built the pager.
     */
    private YzscGoodsListFragment goodsListFragment;

    static final int NUM_ITEMS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yzsc_main);
        initView();
        initData();
        initEvent();
    }

    /**
     * Must run before initData, since switchTab reads the pager, the radio group and the title
     * views looked up here.
     */
    protected void initView() {
        viewPager = findViewById(R.id.viewpager);
        mYzspRadioGroup = findViewById(R.id.mYzspRadioGroup);
        mYzspHomeRb = findViewById(R.id.mYzspHomeRb);
        mYzspSPRb = findViewById(R.id.mYzspSPRb);
        mYzspLSRb = findViewById(R.id.mYzspLSRb);
        mYzspGWRb = findViewById(R.id.mYzspGWRb);
        mYzspWDRb = findViewById(R.id.mYzspWDRb);
        titleTv = findViewById(R.id.title_tv);
        titleEt = findViewById(R.id.title_search_et);
        searchIv = findViewById(R.id.search_iv);
        returnIv = findViewById(R.id.backBtn);
        titleTv.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        titleTv.setInputType(InputType.TYPE_CLASS_TEXT);

        // Maps each button id to its pager index in bar order, e.g. mYzspLSRb goes to 2; any other
        // id falls back to the home page.
        mYzspRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.mYzspHomeRb:
                        switchTab(0);
                        break;
                    case R.id.mYzspSPRb:
                        switchTab(1);
                        break;
                    case R.id.mYzspLSRb:
                        switchTab(2);
                        break;
                    case R.id.mYzspGWRb:
                        switchTab(3);
                        break;
                    case R.id.mYzspWDRb:
                        switchTab(4);
                        break;
                    default:
                        switchTab(0);
                        break;
                }
            }
        });
    }

    /**
     * The order of addFragment calls fixes the page indexes used everywhere else: 0 home, 1 goods
     * list, 2 chain shops, 3 cart, 4 personal. Any change here must be matched in the radio
     * listener, switchTab and onClick.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new YzscHomeFragment());
        goodsListFragment = new YzscGoodsListFragment();
        adapter.addFragment(goodsListFragment);
        adapter.addFragment(new ChainShopFragment());
        adapter.addFragment(new ShoppingCartFragment());
        adapter.addFragment(new YzscPersonalFragment());
        viewPager.setAdapter(adapter);
    }

    protected void initData() {
        initViewPager();
    }

    private void initEvent() {
        searchIv.setOnClickListener(this);
        returnIv.setOnClickListener(this);
        titleEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 当actionId == IME_ACTION_SEND 或者按下回车键时触发搜索
                // 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The query goes to the goods-list fragment whichever page is showing, though
                    // the box is visible only on page 1; returning true consumes the action, while
                    // false leaves other editor actions to the default handling.
                    if (goodsListFragment != null)
                        goodsListFragment.requestSearch(titleEt.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The listener is added before the adapter is set and page 0 is forced, so swipes from the
     * very first layout keep the radio bar and title in step.
     */
    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupViewPager(viewPager);
        switchTab(0);
    }

    /**
     * Called from the radio listener, the page listener and initViewPager, so it can re-enter
     * itself: moving to a new page fires onPageSelected and checking a new button fires
     * onCheckedChanged, each calling back with the same position, and that nested call finds the
     * pager and check already there, so no further callbacks fire.
     */
    @SuppressLint("WrongConstant")
    private void switchTab(int position) {
        viewPager.setCurrentItem(position);
        // Relies on the radio buttons being the group's direct children in pager order, so
        // position must be 0 to 4 to find a child here.
        mYzspRadioGroup.check(mYzspRadioGroup.getChildAt(position).getId());
        // Page 1 swaps the plain title for the search box, and only page 2 shows the search icon.
        switch (position) {
            case 0:
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("优质商城");
                titleEt.setVisibility(View.GONE);
                searchIv.setVisibility(View.GONE);
                break;
            case 1:
                titleTv.setVisibility(View.GONE);
                titleEt.setVisibility(View.VISIBLE);
                searchIv.setVisibility(View.GONE);
                break;
            case 2:
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("连锁店");
                titleEt.setVisibility(View.GONE);
                searchIv.setVisibility(View.VISIBLE);
                break;
            case 3:
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("购物车");
                titleEt.setVisibility(View.GONE);
                searchIv.setVisibility(View.GONE);
                break;
            case 4:
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText("我的商城");
                titleEt.setVisibility(View.GONE);
                searchIv.setVisibility(View.GONE);
                break;
        }
        // The word 搜索 sits over searchIv in the same frame, so the frame shows and hides with it.
        ((View) searchIv.getParent()).setVisibility(searchIv.getVisibility());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.search_iv:
                // Only the chain-shop page (index 2) opens SearchActivity, tagged "chainshop"; on
                // other pages the click does nothing, and switchTab hides the icon there anyway.
                int type = viewPager.getCurrentItem();
                if (type == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "chainshop");
                    intent.setClass(this, SearchActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
