package com.tt.love_agriculture.yxanv2.refreshlayout.constant;

/**
 * The state of a refresh layout, as reported to OnStateChangedListener: idle, refreshing (pulled
 * down), or loading more (pulled up).
 */
public enum RefreshState {
    None,
    Refreshing,
    Loading
}
