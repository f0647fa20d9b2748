/*
 * Builds a tabbed course screen whose tabs come from the category/21 endpoint. There is one tab
 * per entry of the response's data array, titled by its name and backed by a NyjtHomeFragment
 * created with that name. initNetwork runs once from onCreate, and again each time the user taps
 * retry on the indefinite Snackbar. That Snackbar appears on a network error or a JSON parse
 * error.
 */
package com.tt.love_agriculture.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MorePagerAdapter;
import com.tt.love_agriculture.Fragment.NyjtHomeFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农业讲堂：每个课程类目（category/21）一个标签页，页内是讲该类目音频课程的专家（NyjtHomeFragment）。
 */
public class NyjtActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout backBtn;
    private TextView titleTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nyjt);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("农业讲堂");
        initNetwork();
    }

    /**
     * Each successful call installs a new adapter and re-links the TabLayout, so a successful
     * retry replaces any earlier tabs instead of adding to them.
     */
    private void initNetwork() {
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required) + "category/21", this, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                showLoadError();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    // title and fragments are filled index by index, so tab i shows title[i] over
                    // fragments.get(i). An empty data array gives an adapter with no pages.
                    String[] title = new String[data.length()];
                    List<Fragment> fragments = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        title[i] = data.getJSONObject(i).getString("name");
                        fragments.add(NyjtHomeFragment.newInstance(title[i]));
                    }
                    viewPager.setAdapter(new MorePagerAdapter(getSupportFragmentManager(), title, fragments));
                    // setupWithViewPager builds the tabs from the adapter's page titles, so it has
                    // to run after setAdapter.
                    tabLayout.setupWithViewPager(viewPager);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }
        });
    }

    private void showLoadError() {
        // LENGTH_INDEFINITE keeps the message up until retry is pressed or it is dismissed.
        // viewPager only serves as the anchor view used to find a parent.
        Snackbar.make(viewPager, "加载失败", Snackbar.LENGTH_INDEFINITE)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initNetwork();
                    }
                }).show();
    }
}
