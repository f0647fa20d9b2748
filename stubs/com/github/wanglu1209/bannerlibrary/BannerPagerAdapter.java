// Stand-in for the banner library's BannerPagerAdapter (com.github.wanglu1209.bannerlibrary): a
// small working replacement with only the members the app calls. A subclass gives each page by
// overriding getView(container, position) or setView(position); the page count is the size of the
// list given to setData unless the subclass overrides getCount.
package com.github.wanglu1209.bannerlibrary;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BannerPagerAdapter<T> extends PagerAdapter {
    private List<T> mData;
    // Set by Banner.setOnItemClickListener.
    onItemClickListener mItemClickListener;

    public BannerPagerAdapter() {
    }

    public BannerPagerAdapter(Context context) {
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** The page at position; a subclass overrides this or getView. */
    public View setView(int position) {
        return null;
    }

    /** The page at position; by default the one setView gives. */
    public View getView(ViewGroup container, int position) {
        return setView(position);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = getView(container, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made again after notifyDataSetChanged, so new data shows at once.
        return POSITION_NONE;
    }

    public interface onItemClickListener {
        void onClick(int item);
    }
}
