/*
 * After each scroll change it compares the scroll position with the top and with the bottom of its
 * first child, and calls the listener for whichever edge is reached. A scroll change that lands on
 * an edge fires the event again, even if the last one reported the same edge.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 能告知滚动到顶部、底部的 ScrollView
 */
public class SmartScrollView extends ScrollView {

    private ISmartScrollChangedListener mSmartScrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        mSmartScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set the edge checks are skipped, but the base class still handles the
        // scroll.
        if (mSmartScrollChangedListener == null) {
            return;
        }
        // Top is tested first, so the top event wins whenever both tests would hold.
        if (getScrollY() == 0) {
            mSmartScrollChangedListener.onScrolledToTop();
        } else if (getChildCount() > 0
                && getScrollY() + getHeight() >= getChildAt(0).getHeight()) {
            // Bottom means the visible lower edge reaches the child's height: a 500 px view over a
            // 1500 px child reports it at scrollY 1000.
            mSmartScrollChangedListener.onScrolledToBottom();
        }
    }

    /**
     * 滚动到顶部、底部时的回调
     */
    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }
}
