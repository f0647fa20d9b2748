/*
 * Lays out square image children in rows of four. The first four children share one row, and a
 * fifth child wraps to the start of a second row. onMeasure derives one cell size from the
 * available width and stores width, height, space and childCount. onLayout then reuses those
 * stored values, so layout depends on an earlier measure pass. addView drops the first child when
 * five are present, and addCammary puts a view at the front.
 */
package com.tt.love_agriculture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AddImageGridView extends FrameLayout {

    /**
     * The space is converted from 10 dp and recomputed from that base on every measure pass.
     */
    private int width = 0, height = 0, space = dp2px(10), childCount = 0;

    public AddImageGridView(Context context) {
        this(context, null);
    }

    public AddImageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * 注释：返回间相距
     */
    public int getmSpace() {
        return space;
    }

    /**
     * 注释：返回子view的宽度
     */
    public int getmWidth() {
        return width;
    }

    /**
     * 注释：返回子view的高度
     */
    public int getmHeight() {
        return height;
    }


    /**
     * 把拍照的view添加到第一个位置
     */
    public void addCammary(View view) {
        addView(view, 0);
    }

    @Override
    public void addView(View view) {
        childCount = getChildCount();
        // With exactly five children the first is removed and the new view goes into the last
        // slot, index 4, so the count stays five; the two-argument addView used here is
        // FrameLayout's, not this override, so it does not recurse.
        if (childCount == 5) {
            removeViewAt(0);
            addView(view, 4);
        } else {
            addView(view, childCount);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        childCount = getChildCount();
        int wdWidth = MeasureSpec.getSize(widthMeasureSpec);
        space = dp2px(10);
        // Four cells and three gaps fill the width: at 1080 px and density 3, space is 30 and
        // width is (1080 - 90) / 4 = 247 after integer division.
        width = (wdWidth - 3 * space) / 4;
        // Spreads the division remainder into the gaps; the spacing restarts from its base
        // value on each measure pass.
        space += wdWidth % 4 / 3;
        height = width;
        int childWidthSPEC = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSPEC = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.measure(childWidthSPEC, childHeightSPEC);
        }
        int wdHeight = height;
        // A fifth child needs a second row, which adds one cell height and one gap to the measured
        // height.
        if (childCount > 4) wdHeight += height + space;
        setMeasuredDimension(wdWidth, wdHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // childCount comes from the last onMeasure, not from a fresh getChildCount here.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int x = 0, y = 0;
            // Column i starts after i cells plus i gaps; the fifth child, index 4, is moved to
            // column 0 of the second row instead.
            if (i > 0) x = width * i + space * i;
            if (i == 4) {
                x = 0;
                y = height + space;
            }
            view.layout(x, y, x + width, y + height);
        }
    }

    /**
     * 注释：dp转px
     */
    public int dp2px(int dp) {
        // Adds 0.5 before truncating so the pixel value rounds to the nearest integer; at density
        // 2.75, 10 dp gives 27.5 + 0.5, which is 28 px.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5);
    }
}
