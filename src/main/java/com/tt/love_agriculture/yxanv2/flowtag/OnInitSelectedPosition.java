/*
 * Callback that reports whether a given position starts out selected.
 */
package com.tt.love_agriculture.yxanv2.flowtag;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
