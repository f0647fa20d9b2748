// Stand-in for the banner library's Banner (com.github.wanglu1209.bannerlibrary): a small working
// replacement with only the members the app calls. A ViewPager shows the adapter's pages, a row of
// dots marks the current one, and auto-play moves to the next page every few seconds.
package com.github.wanglu1209.bannerlibrary;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Banner extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager mPager;
    private final LinearLayout mDots;
    private int mDotRes;
    private int mSelectedDotRes;
    private BannerPagerAdapter<?> mAdapter;
    private BannerPagerAdapter.onItemClickListener mListener;
    private boolean mAutoPlay;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter != null ? mAdapter.getCount() : 0;
            if (count > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateDots();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });

        mDots = new LinearLayout(context);
        mDots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.setMargins(dp(8), 0, dp(8), dp(8));
        addView(mDots, dotsParams);
    }

    /** Where the dots sit along the bottom edge: 0 left, 1 centre, anything else right. */
    public Banner setDotGravity(int gravity) {
        LayoutParams params = (LayoutParams) mDots.getLayoutParams();
        int horizontal = gravity == 0 ? Gravity.LEFT : gravity == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT;
        params.gravity = Gravity.BOTTOM | horizontal;
        mDots.setLayoutParams(params);
        return this;
    }

    /** The drawables of a dot for another page and for the current page. */
    public Banner setDot(int dotRes, int selectedDotRes) {
        mDotRes = dotRes;
        mSelectedDotRes = selectedDotRes;
        updateDots();
        return this;
    }

    public Banner setAdapter(BannerPagerAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        adapter.mItemClickListener = mListener;
        adapter.registerDataSetObserver(mDataObserver);
        mPager.setAdapter(adapter);
        updateDots();
        return this;
    }

    /** Called with the position of a page when it is tapped. */
    public Banner setOnItemClickListener(BannerPagerAdapter.onItemClickListener listener) {
        mListener = listener;
        if (mAdapter != null) {
            mAdapter.mItemClickListener = listener;
        }
        return this;
    }

    public Banner startAutoPlay() {
        mAutoPlay = true;
        removeCallbacks(mNextPage);
        postDelayed(mNextPage, AUTO_PLAY_INTERVAL);
        return this;
    }

    public Banner stopAutoPlay() {
        mAutoPlay = false;
        removeCallbacks(mNextPage);
        return this;
    }

    private void updateDots() {
        mDots.removeAllViews();
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        if (mDotRes == 0 || count < 2) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == mPager.getCurrentItem() ? mSelectedDotRes : mDotRes);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(3), 0, dp(3), 0);
            mDots.addView(dot, params);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            removeCallbacks(mNextPage);
            postDelayed(mNextPage, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }
}
