/*
 * Callback contract that a refresh layout invokes when the user pulls down to refresh.
 */
package com.tt.love_agriculture.yxanv2.refreshlayout.listener;

import com.tt.love_agriculture.yxanv2.refreshlayout.api.RefreshLayout;

public interface OnRefreshListener {

    /**
     * 下拉刷新的回调方法 刷新时的网络请求在此编写
     *
     * @param refreshlayout
     */
    void onRefresh(RefreshLayout refreshlayout);
}
