/*
 * Wraps its first child and turns a vertical drag into a refresh or load-more request.
 * onInterceptTouchEvent records the down position and takes the gesture once canPull accepts the
 * drag. onTouchEvent then moves the child by half the drag and, on a release far enough out, sets
 * the matching busy flag and calls the listener. mRefreshing and mLoading block new pulls until
 * finishRefresh or finishLoadmore clears them.
 */
package com.tt.love_agriculture.yxanv2.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnLoadmoreListener;
import com.tt.love_agriculture.yxanv2.refreshlayout.listener.OnRefreshListener;

/**
 * Pull to refresh and pull up to load more around one content child. Dragging the content down
 * when it is at its top (or up when it is at its bottom) further than the trigger distance calls
 * the OnRefreshListener (or OnLoadmoreListener); the caller ends it with finishRefresh()
 * (or finishLoadmore()).
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private float mDownY;
    /**
     * System touch slop in pixels; a drag shorter than this never starts a pull in either
     * direction.
     */
    private int mTouchSlop;
    /**
     * 60 dp in pixels; at density 2.0 that is 120 px of child movement, so the finger must travel
     * 240 px.
     */
    private int mTriggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mRefreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.mLoadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        // Only clears the flag; the child has been back at zero translation since the release.
        mRefreshing = false;
    }

    @Override
    public void finishLoadmore() {
        mLoading = false;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    private View getContent() {
        // Only the first child takes part; any further children are never moved.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Whether a drag of dy (down is positive) starts a pull.
     */
    private boolean canPull(float dy) {
        // While either request is running, or with no child, no new pull can start.
        View content = getContent();
        if (mRefreshing || mLoading || content == null) {
            return false;
        }
        if (dy > mTouchSlop) {
            // A downward drag counts only with a refresh listener set and the child unable to
            // scroll further up, that is, already at its top.
            return mRefreshListener != null && !content.canScrollVertically(-1);
        }
        if (dy < -mTouchSlop) {
            return mLoadmoreListener != null && !content.canScrollVertically(1);
        }
        // A drag inside the slop either way returns false, so taps and small moves still reach the
        // child.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is stored here because the child may consume DOWN, in which
                // case onTouchEvent never sees it.
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, and later moves
                // arrive in onTouchEvent.
                return canPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        // dy is measured from the stored down position; on DOWN the position is replaced below
        // instead.
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null && canPull(dy)) {
                    // The child follows at half speed: a 100 px drag moves it 50 px.
                    content.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (content != null) {
                    content.setTranslationY(0);
                }
                // canPull is checked again at release, so a drag that came back inside the slop
                // triggers nothing. Example at density 2.0: dy 250 gives 125 px, at least 120, so
                // a refresh starts; dy 200 gives 100 and nothing happens.
                if (canPull(dy) && Math.abs(dy) / 2 >= mTriggerDistance) {
                    if (dy > 0) {
                        // The flag is set before the listener runs, so a finishRefresh call made
                        // inside onRefresh is not overwritten.
                        mRefreshing = true;
                        mRefreshListener.onRefresh(this);
                    } else {
                        mLoading = true;
                        mLoadmoreListener.onLoadmore(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
