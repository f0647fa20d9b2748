/*
 * Sets a ListView's layout height to the sum of all its rows plus dividers and vertical padding,
 * so it shows every row inside a scrolling parent. Each row is built from the adapter and measured
 * off-screen.
 */
package com.tt.love_agriculture.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌套在滚动布局中的 ListView 按全部条目设置高度
 */
public class SetListViewHigh {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the current height is left unchanged.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // 未布局时按屏幕宽度量，每行按其布局参数给的高度量（如 48dp 的行）
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            item.measure(widthSpec, lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Each item is a fresh view from getView with a null convertView and is never
            // attached; only its measured height is used.
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n−1 dividers: 4 rows with 2px dividers add 6px, while zero or one row adds
        // none.
        int dividers = adapter.getCount() > 1 ? listView.getDividerHeight() * (adapter.getCount() - 1) : 0;
        params.height = totalHeight + dividers + listView.getPaddingTop() + listView.getPaddingBottom();
        // setLayoutParams requests a new layout with the computed height.
        listView.setLayoutParams(params);
    }
}
