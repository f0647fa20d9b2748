/*
 * Runs a five-page home screen: a ViewPager of five fragments with a bottom bar of five tabs, each
 * an icon plus a label. onCreate records in the "Login" preferences that the app has started
 * before, binds the tab views and connects navigation in both directions. Tapping a tab moves the
 * pager, and any page change restyles the tabs through onPageSelected. Tab indices 0 to 4 rely on
 * the order in which setupViewPager adds the fragments. Activity results are passed on to
 * KSTWFragment instances, and changeToFragment lets other code switch pages by index.
 */
package com.tt.love_agriculture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.Fragment.ShiPinHomeFragment;

import java.util.List;

/**
 * The activity is itself the click listener for all five tab containers, and onClick tells them
 * apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Tab containers in pager order: item_news is page 0, item_lib 1, item_find 2, item_more 3 and
     * item_myself 4. The _iv and _tv fields below follow the same order and are restyled whenever
     * the selection changes.
     */
    private LinearLayout item_news, item_lib, item_find, item_more, item_myself;
    private ImageView item_news_iv, item_lib_iv, item_find_iv, item_more_iv, item_myself_iv;
    private TextView item_news_tv, item_lib_tv, item_find_tv, item_more_tv, item_myself_tv;

    /**
     * Handle to the "Login" preference file, opened in onCreate.
     */
    private SharedPreferences sp ;   //偏好设置


    @Override
    protected void onResume() {
        super.onResume();

        // Called after super.onResume() on every resume, so it runs each time the activity comes
        // back to the foreground, not only on first launch.
        initImMsg();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The flag is written on every onCreate, including when the activity is recreated.
        // commit() writes synchronously, so the value is stored before the rest of the screen is
        // built.
        sp = getSharedPreferences("Login", Context.MODE_PRIVATE);      //偏好设置文件 Login
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("login","不是第一次");                               //记录已不是首次启动
        editor.commit();

        // All findViewById lookups must come after setContentView, or they find no views in the
        // activity_home layout.
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        item_news = (LinearLayout) findViewById(R.id.item_news);
        item_lib = (LinearLayout) findViewById(R.id.item_lib);
        item_find = (LinearLayout) findViewById(R.id.item_find);
        item_more = (LinearLayout) findViewById(R.id.item_more);
        item_myself = (LinearLayout) findViewById(R.id.item_myself);

        item_news_iv = (ImageView) findViewById(R.id.item_news_iv);
        item_lib_iv = (ImageView) findViewById(R.id.item_lib_iv);
        item_find_iv = (ImageView) findViewById(R.id.item_find_iv);
        item_more_iv = (ImageView) findViewById(R.id.item_more_iv);
        item_myself_iv = (ImageView) findViewById(R.id.item_myself_iv);

        item_news_tv = (TextView) findViewById(R.id.item_news_tv);
        item_lib_tv = (TextView) findViewById(R.id.item_lib_tv);
        item_find_tv = (TextView) findViewById(R.id.item_find_tv);
        item_more_tv = (TextView) findViewById(R.id.item_more_tv);
        item_myself_tv = (TextView) findViewById(R.id.item_myself_tv);

        // All five containers share this listener, so a new tab needs its own id case in onClick
        // as well as a page in setupViewPager.
        item_news.setOnClickListener(this);
        item_lib.setOnClickListener(this);
        item_find.setOnClickListener(this);
        item_more.setOnClickListener(this);
        item_myself.setOnClickListener(this);

        // This listener is registered before setupViewPager attaches the adapter. It fires for
        // swipes and for setCurrentItem calls from onClick and changeToFragment, so it is the one
        // place that restyles tabs when the page actually changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case gives the selected tab its "_lv" icon and the tab_checked color, and
                // gives every other tab its "_hui" icon and tab_unchecked. The third icon is
                // kuaisutiwen in every case, so selecting page 2 only changes that label's color.
                switch (position) {
                    case 0:
                        item_news_iv.setImageResource(R.mipmap.shouye_lv);
                        item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                        item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                        item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                        item_myself_iv.setImageResource(R.mipmap.wode_hui);

                        item_news_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                        item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        break;
                    case 1:
                        item_news_iv.setImageResource(R.mipmap.shouye_hui);
                        item_lib_iv.setImageResource(R.mipmap.shipin_lv);
                        item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                        item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                        item_myself_iv.setImageResource(R.mipmap.wode_hui);

                        item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_lib_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                        item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        break;
                    case 2:
                        item_news_iv.setImageResource(R.mipmap.shouye_hui);
                        item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                        item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                        item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                        item_myself_iv.setImageResource(R.mipmap.wode_hui);

                        item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_find_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                        item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        break;
                    case 3:
                        item_news_iv.setImageResource(R.mipmap.shouye_hui);
                        item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                        item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                        item_more_iv.setImageResource(R.mipmap.zaixainzixun_lv);
                        item_myself_iv.setImageResource(R.mipmap.wode_hui);

                        item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_more_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                        item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        break;
                    case 4:
                        item_news_iv.setImageResource(R.mipmap.shouye_hui);
                        item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                        item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                        item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                        item_myself_iv.setImageResource(R.mipmap.wode_lv);

                        item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                        item_myself_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                        break;
                    // The adapter holds exactly five pages, so no valid position reaches this
                    // branch, and the tabs are left as they were.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called last, after the listeners exist, so the first page change after the adapter is
        // attached is already observed.
        setupViewPager(viewPager);

    }

    /**
     * Fragments are added in a fixed order, and that order defines the positions that onClick and
     * onPageSelected hard-code. Reordering these calls without changing both switches would
     * highlight the wrong tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(HomeFragment.newInstance());   //主页
        adapter.addFragment(ShiPinHomeFragment.newInstance());
        // KSTWFragment sits at position 2. It is the fragment type that onActivityResult forwards
        // results to.
        adapter.addFragment(KSTWFragment.newInstance("1"));
        adapter.addFragment(ZXZXFragment.newInstance("在线咨询"));
        adapter.addFragment(MyHomeFragment.newInstance("我的"));

        viewPager.setAdapter(adapter);
        // A limit of 4 with five pages keeps every page attached while another is shown. No
        // fragment is destroyed on a tab switch, so each keeps its state, and the KSTWFragment
        // stays in the fragment manager to receive forwarded results.
        viewPager.setOffscreenPageLimit(4);
    }


    /**
     * Each case both moves the pager and applies the same styling as onPageSelected, so the two
     * switches must be kept identical. ViewPager reports onPageSelected only when the current item
     * actually changes. The explicit styling here is therefore what applies when the
     * already-selected tab is tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_news:
                viewPager.setCurrentItem(0);
                item_news_iv.setImageResource(R.mipmap.shouye_lv);
                item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                item_myself_iv.setImageResource(R.mipmap.wode_hui);

                item_news_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                break;
            // This case styles the tabs before moving the pager, while the others move first. The
            // end state is the same because onPageSelected sets identical values for page 1.
            case R.id.item_lib:

                item_news_iv.setImageResource(R.mipmap.shouye_hui);
                item_lib_iv.setImageResource(R.mipmap.shipin_lv);
                item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                item_myself_iv.setImageResource(R.mipmap.wode_hui);

                item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_lib_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));

                viewPager.setCurrentItem(1);
                break;
            case R.id.item_find:
                viewPager.setCurrentItem(2);

                item_news_iv.setImageResource(R.mipmap.shouye_hui);
                item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                item_myself_iv.setImageResource(R.mipmap.wode_hui);

                item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_find_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                break;
            case R.id.item_more:
                viewPager.setCurrentItem(3);

                item_news_iv.setImageResource(R.mipmap.shouye_hui);
                item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                item_more_iv.setImageResource(R.mipmap.zaixainzixun_lv);
                item_myself_iv.setImageResource(R.mipmap.wode_hui);

                item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_more_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                item_myself_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                break;
            // The last tab maps to index 4, the final page added in setupViewPager.
            case R.id.item_myself:
                viewPager.setCurrentItem(4);

                item_news_iv.setImageResource(R.mipmap.shouye_hui);
                item_lib_iv.setImageResource(R.mipmap.shipin_hui);
                item_find_iv.setImageResource(R.mipmap.kuaisutiwen);
                item_more_iv.setImageResource(R.mipmap.zaixainzixun_hui);
                item_myself_iv.setImageResource(R.mipmap.wode_lv);

                item_news_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_lib_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_find_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_more_tv.setTextColor(getResources().getColor(R.color.tab_unchecked));
                item_myself_tv.setTextColor(getResources().getColor(R.color.tab_checked));
                break;
            default:
                break;
        }
    }


    /**
     * The super call lets the support library deliver results to whichever fragment started the
     * request. Afterwards, every KSTWFragment in the manager also receives the same requestCode,
     * resultCode and data, unfiltered by request code. Other fragment types get nothing from this
     * loop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned list is checked for null and emptiness before iterating, so an activity
        // with no attached fragments simply skips forwarding.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if(fragmentList != null && fragmentList.size() > 0){
            for (Fragment fragment: fragmentList) {
                if(fragment instanceof KSTWFragment){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }

    /**
     * Public entry for other code to switch pages by index. Tab styling follows through
     * onPageSelected whenever the page changes. ViewPager clamps out-of-range values to the valid
     * range: for example, changeToFragment(7) with five pages selects position 4 and highlights
     * the last tab.
     */
    public void changeToFragment(int position){
        viewPager.setCurrentItem(position);
    }
}
