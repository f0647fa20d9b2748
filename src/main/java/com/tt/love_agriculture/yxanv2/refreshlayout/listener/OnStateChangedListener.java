package com.tt.love_agriculture.yxanv2.refreshlayout.listener;

import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;
import com.tt.love_agriculture.yxanv2.refreshlayout.constant.RefreshState;

/**
 * 状态改变监听
 */
public interface OnStateChangedListener {
    /**
     * 状态改变时回调
     * @param refreshLayout
     * @param oldState   原始状态
     * @param newState   新的状态
     */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
