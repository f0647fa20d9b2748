/*
 * Shows video categories as swipeable tabs. onCreate wires the search button, which opens the
 * video search screen, and the back button, then requests the category list at the base URL plus
 * "category/23". Each entry's "name" becomes one tab title and one MoreVideoFragment built with
 * that name. The pager gets its adapter only after the reply arrives.
 */
package com.tt.love_agriculture.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.tt.love_agriculture.Adapter.MorePagerAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.net.OkHttpClientManager;
import com.tt.love_agriculture.yxanv2.shipin.SearchVedioActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideoActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] title;
    private RelativeLayout backBtn;
    private TextView titleTv,button2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        button2= (TextView) findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreVideoActivity.this,SearchVedioActivity.class));
            }
        });
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText("更多视频");

        initNetwork();
    }

    /**
     * fragments and title are filled in the same loop, so index i of each describes the same tab.
     */
    private void initNetwork() {
        final List<Fragment> fragments = new ArrayList<>();
        // onError is empty: after a failed request the pager keeps no adapter and no tabs are
        // shown.
        OkHttpClientManager.getAsyn(getString(R.string.http_url_required).toString()+"category/23", MoreVideoActivity.this,new OkHttpClientManager.ResultCallback <String>() {
            public void onError(Request request, Exception e) {

            }

            public void onResponse(String response) {
                try {
                    // Reads the top-level "data" array; a malformed reply is only printed and
                    // leaves the screen without tabs.
                    JSONArray jsonObject = new JSONObject(response).getJSONArray("data");
                    int count = jsonObject.length();
                    title = new String[count];
                    for (int i=0;i<jsonObject.length();i++){
                        JSONObject json = jsonObject.getJSONObject(i);
                        title[i] = json.getString("name");
                        fragments.add(MoreVideoFragment.newInstance(json.getString("name")));
                    }
                    viewPager.setAdapter(new MorePagerAdapter(getSupportFragmentManager(),title,fragments));
                    // Called after setAdapter so the tab strip is built from the adapter just set.
                    tabLayout.setupWithViewPager(viewPager);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Prints the full raw reply to standard output after parsing.
                System.out.println("##############################"+response);
            }
        });
    }
}
