/*
 * Pages a list of fragments supplied through setList after construction; until then the pager sees
 * zero pages. The Context constructor argument is not stored.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 查看大图的分页，每页一张图片
 */
public class MainAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public MainAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    /**
     * Replaces the reference and notifies the pager. getItem indexes this list directly, so
     * positions must stay within it.
     */
    public void setList(List<Fragment> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }
}
