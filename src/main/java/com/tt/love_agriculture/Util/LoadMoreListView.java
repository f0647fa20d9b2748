/*
 * A ListView that acts as its own scroll listener and calls onloadMore when scrolling stops with
 * the last row visible. The loading flag blocks further calls until the caller invokes
 * setLoadCompleted, so each page is requested once.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadMoreListener for the next page when the user scrolls to the last
 * row. It asks once until setLoadCompleted() is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onloadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;

    public LoadMoreListView(Context context) {
        super(context);
        // The view registers itself as the scroll listener; a later setOnScrollListener call from
        // outside replaces it and stops load-more.
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 加载完成，可以再次加载更多
     */
    public void setLoadCompleted() {
        // Must be called after every page, including a failed or empty load, or no further page is
        // ever requested.
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is checked, so a fling to the end triggers once scrolling settles.
        // An empty list never triggers.
        if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMoreListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            onLoadMoreListener.onloadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
