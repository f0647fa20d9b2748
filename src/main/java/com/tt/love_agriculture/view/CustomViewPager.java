/*
 * Adds no behaviour to ViewPager; both constructors only pass through, so paging and swiping work
 * exactly as in the base class.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 优质商城的页面容器，页面由底部标签切换，也可左右滑动
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
