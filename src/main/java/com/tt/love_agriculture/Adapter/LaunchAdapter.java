/*
 * Passes only the constructor through to ZxzxAdapter, so any row change made there affects both
 * lists.
 */
package com.tt.love_agriculture.Adapter;

import android.app.Activity;

import com.tt.love_agriculture.bean.ZxzxAdapter;

/**
 * 我发起的咨询列表：行的显示、点赞和收藏与咨询中心列表相同
 */
public class LaunchAdapter extends ZxzxAdapter {

    public LaunchAdapter(Activity context) {
        super(context);
    }
}
