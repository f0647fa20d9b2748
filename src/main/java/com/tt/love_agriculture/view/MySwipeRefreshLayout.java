/*
 * Each of the three constructors passes straight to SwipeToLoadLayout, so pull-to-refresh
 * behaviour is entirely the library's and the header comes from the layout that uses this view.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * 首页的下拉刷新布局，头部为天气
 */
public class MySwipeRefreshLayout extends SwipeToLoadLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
