package com.tt.love_agriculture.yxanv2.refreshlayout.listener;

/**
 * 刷新加载监听接口
 *
 */
@SuppressWarnings("UnusedReturnValue")
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {

}
