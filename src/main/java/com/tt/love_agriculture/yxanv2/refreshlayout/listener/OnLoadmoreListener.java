package com.tt.love_agriculture.yxanv2.refreshlayout.listener;

import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;

/**
 * 监听加载更多事件
 *
 */
public interface OnLoadmoreListener {

    /**
     * 上拉加载更多
     *
     */
    void onLoadmore(RefreshLayout refreshlayout);
}
