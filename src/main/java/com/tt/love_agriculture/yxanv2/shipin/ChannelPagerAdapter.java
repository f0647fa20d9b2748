/*
 * Pager adapter that serves fragments from a caller-supplied list and tab titles from a separate
 * title list. The page count comes from the titles, and every page is reported as changed on each
 * data update, so all fragments are rebuilt.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tt.love_agriculture.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> mChannels;
    private final FragmentManager mFm;
    private ArrayList<BaseFragment> fragments;
    private boolean[] fragmentsUpdateFlag;
    private int mChildCount=0;

    public ChannelPagerAdapter(FragmentManager fm,ArrayList<BaseFragment> fragments,List<String> mlistTitle){
        super(fm);
        this.mFm=fm;
        this.fragments=fragments;
        this.mChannels=mlistTitle;
    }

    /**
     * Replaces only the fragment list. The titles, and so the page count, stay as they were passed
     * to the constructor.
     */
    public void updata(ArrayList<BaseFragment> fragments){
        this.fragments=fragments;
        this.notifyDataSetChanged();
    }
    



    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the title list, so the fragment list must be at least as long for
        // getItem to succeed.
        return mChannels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannels == null ? "" : mChannels.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
    /** 始终返回POSITION_NONE，强制刷新标签，
     * 让系统把之前的fragment先destroy掉然后再重新创建新的
     **/
    return POSITION_NONE;
}

}
