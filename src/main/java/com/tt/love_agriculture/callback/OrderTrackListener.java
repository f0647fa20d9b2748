/*
 * Callback that hands one String, named where, back from order tracking.
 */
package com.tt.love_agriculture.callback;

/**
 * 注释：订单跟踪
 */
public interface OrderTrackListener {
    void onOrderReturn(String where);
}
