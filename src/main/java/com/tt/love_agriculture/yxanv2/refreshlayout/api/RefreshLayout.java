package com.tt.love_agriculture.yxanv2.refreshlayout.api;

import android.view.ViewGroup;

/**
 * What a refresh layout offers the listeners it calls.
 */
public interface RefreshLayout {

    /**
     * 完成刷新
     */
    void finishRefresh();

    /**
     * 完成加载
     */
    void finishLoadmore();

    /**
     * 获取实体布局视图
     */
    ViewGroup getLayout();
}
