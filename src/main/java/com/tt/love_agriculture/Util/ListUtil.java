/*
 * Delegates to SetListViewHigh.setListViewHeightBasedOnChildren, which sizes a ListView to the
 * total height of all its rows.
 */
package com.tt.love_agriculture.Util;

import android.widget.ListView;

/**
 * 同 SetListViewHigh
 */
public class ListUtil {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        SetListViewHigh.setListViewHeightBasedOnChildren(listView);
    }
}
