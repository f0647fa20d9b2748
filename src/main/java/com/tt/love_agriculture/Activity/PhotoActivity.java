/*
 * Shows up to three server images as swipeable pages. A comma-separated list of file names from
 * the intent is turned into `ImagesFragments`, each given a full URL, and the pager opens at the
 * requested page. A broadcast with the action "SHIYISHI" closes the screen, and the receiver is
 * removed in onDestroy.
 */
package com.tt.love_agriculture.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.tt.love_agriculture.Adapter.MainAdapter;
import com.tt.love_agriculture.Fragment.ImagesFragments;
import com.tt.love_agriculture.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private String one = "";
    private String two = "";
    private String three = "";
    private MainAdapter adapter;
    private Receiver receiver;

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PhotoActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        viewPager = (ViewPager) findViewById(R.id.vp);
        // Names arrive comma-separated; spaces are stripped before splitting, e.g. "a.jpg, b.jpg"
        // gives "a.jpg" and "b.jpg".
        String attachmentStr = getIntent().getStringExtra("images");
        if (!"".equals(attachmentStr) && attachmentStr != null) {
            List<String> list = Arrays.asList(attachmentStr.replace(" ", "").split(","));
            for (int i = 0; i < list.size(); i++) {
                // Only indices 0 to 2 make pages, so any names past the third are ignored; each
                // page's "url" is the base URL plus "files/" plus the name.
                if (i == 0) {
                    one = getString(R.string.http_url_required).toString() + "files/" + list.get(i);
                    ImagesFragments fragment = new ImagesFragments();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", one);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if (1 == i) {
                    two = getString(R.string.http_url_required).toString() + "files/" + list.get(i);
                    ImagesFragments fragment = new ImagesFragments();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", two);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else if (2 == i) {
                    three = getString(R.string.http_url_required).toString() + "files/" + list.get(i);
                    ImagesFragments fragment = new ImagesFragments();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", three);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }

        }
        // Defaults to 8 when no position is passed; ViewPager moves an index past the end to the
        // last page.
        int position = getIntent().getIntExtra("position", 8);
        adapter = new MainAdapter(getSupportFragmentManager(), getBaseContext());
        //对碎片集合进行的赋值操作
        adapter.setList(fragments);
        //设置适配器
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        //定义接收器
        receiver = new Receiver();
        // Registered here and unregistered in onDestroy, so the receiver only lives as long as
        // this activity.
        IntentFilter intentFilter = new IntentFilter("SHIYISHI");
        //将接收器注册到接受对象中
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
