// Stand-in for SwipeToLoadLayout (com.aspsine): a small working replacement with only the members
// the app calls. It holds a header (child id swipe_refresh_header, or the view given to
// setRefreshHeaderView), the content (child id swipe_target, else the first other child) and an
// optional footer (child id swipe_load_more_footer). Pulling down at the top refreshes, pulling up
// at the bottom loads more.
package com.aspsine.swipetoloadlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private static final int ANIMATION_DURATION = 200;
    private static final int DEFAULT_TRIGGER_DP = 64;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mRefreshTriggerOffset = -1;
    private int mRefreshCompleteDelayDuration;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mDraggingDown;
    private int mDragStartOffset;
    // Distance the content is moved: above 0 pulled down (header shown), below 0 pulled up.
    private int mOffset;
    private ValueAnimator mAnimator;

    private final Runnable mScrollBack = new Runnable() {
        @Override
        public void run() {
            animateTo(0);
        }
    };

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs only reach ViewGroup and none of the library's own XML attributes are read, so
     * styles, trigger offsets and durations set in a layout are ignored. The library itself reads
     * them from the layout.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    /** How far (px) the content must be pulled down to refresh; by default the header's height. */
    public void setRefreshTriggerOffset(int offset) {
        mRefreshTriggerOffset = offset;
    }

    /** How long (ms) the header stays shown after setRefreshing(false). */
    public void setRefreshCompleteDelayDuration(int duration) {
        mRefreshCompleteDelayDuration = duration;
    }

    /** Makes view the header; a view that is not yet a child is added. */
    public void setRefreshHeaderView(View view) {
        if (view == null || view == mHeaderView) {
            return;
        }
        if (mHeaderView != null && mHeaderView.getParent() == this) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        if (view.getParent() != this) {
            addView(view);
        }
        requestLayout();
    }

    /** true shows the header and calls the refresh listener; false hides the header again. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        removeCallbacks(mScrollBack);
        mRefreshing = refreshing;
        if (refreshing) {
            int headerHeight = mHeaderView != null ? mHeaderView.getMeasuredHeight() : 0;
            animateTo(headerHeight > 0 ? headerHeight : refreshTriggerOffset());
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else {
            postDelayed(mScrollBack, mRefreshCompleteDelayDuration);
        }
    }

    /** true shows the footer and calls the load-more listener; false hides the footer again. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore) {
            return;
        }
        removeCallbacks(mScrollBack);
        mLoadingMore = loadingMore;
        if (loadingMore) {
            animateTo(-loadMoreTriggerOffset());
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else {
            animateTo(0);
        }
    }

    private int refreshTriggerOffset() {
        if (mRefreshTriggerOffset >= 0) {
            return mRefreshTriggerOffset;
        }
        int headerHeight = mHeaderView != null ? mHeaderView.getMeasuredHeight() : 0;
        return headerHeight > 0 ? headerHeight : defaultTriggerOffset();
    }

    private int loadMoreTriggerOffset() {
        int footerHeight = mFooterView != null ? mFooterView.getMeasuredHeight() : 0;
        return footerHeight > 0 ? footerHeight : defaultTriggerOffset();
    }

    private int defaultTriggerOffset() {
        return (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id != 0 ? findViewById(id) : null;
        return view != null && view.getParent() == this ? view : null;
    }

    private void ensureViews() {
        if (mHeaderView == null) {
            mHeaderView = findChild("swipe_refresh_header");
        }
        if (mFooterView == null) {
            mFooterView = findChild("swipe_load_more_footer");
        }
        if (mTargetView == null) {
            mTargetView = findChild("swipe_target");
        }
        for (int i = 0; mTargetView == null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                mTargetView = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureViews();
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int width = paddingH;
        int height = paddingV;
        if (mTargetView != null) {
            measureChild(mTargetView, widthMeasureSpec, heightMeasureSpec);
            width += mTargetView.getMeasuredWidth();
            height += mTargetView.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));

        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - paddingH, MeasureSpec.EXACTLY);
        if (mTargetView != null) {
            mTargetView.measure(childWidthSpec,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - paddingV, MeasureSpec.EXACTLY));
        }
        int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeaderView != null) {
            measureChild(mHeaderView, childWidthSpec, anyHeight);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, childWidthSpec, anyHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop() + mOffset;
        int bottom = b - t - getPaddingBottom() + mOffset;
        if (mTargetView != null) {
            mTargetView.layout(left, top, right, bottom);
        }
        // The header sits just above the content and the footer just below it; outside this
        // view's bounds they are clipped, so they show only while the content is pulled.
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(), right, top);
        }
        if (mFooterView != null) {
            mFooterView.layout(left, bottom, right, bottom + mFooterView.getMeasuredHeight());
        }
    }

    private void setOffset(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (mTargetView != null) {
            mTargetView.offsetTopAndBottom(delta);
        }
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mFooterView != null) {
            mFooterView.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void animateTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** A drag down may start when the content is at its top, a drag up when it is at its bottom. */
    private boolean canStartDrag(float dy) {
        if (mRefreshing || mLoadingMore || mTargetView == null) {
            return false;
        }
        if (dy > 0) {
            return mRefreshEnabled && !mTargetView.canScrollVertically(-1);
        }
        return mLoadMoreEnabled && !mTargetView.canScrollVertically(1);
    }

    private boolean startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && canStartDrag(dy)) {
            mDragging = true;
            mDraggingDown = dy > 0;
            mDragStartOffset = mOffset;
            removeCallbacks(mScrollBack);
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfNeeded(ev)) {
                    // Half of the finger's travel, kept on the side the drag started on.
                    int offset = mDragStartOffset + (int) ((ev.getY() - mDownY) / 2);
                    setOffset(mDraggingDown ? Math.max(0, offset) : Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
        }
        return true;
    }

    private void release() {
        if (mOffset > 0 && mOffset >= refreshTriggerOffset()) {
            setRefreshing(true);
        } else if (mOffset < 0 && -mOffset >= loadMoreTriggerOffset()) {
            setLoadingMore(true);
        } else {
            animateTo(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollBack);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
