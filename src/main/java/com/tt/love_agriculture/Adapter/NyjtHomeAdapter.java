/*
 * Passes the context and the expert list straight to ZJTopAdapter, so all row rendering is
 * inherited.
 */
package com.tt.love_agriculture.Adapter;

import android.content.Context;

import com.tt.love_agriculture.Model.ZJModel;

import java.util.List;

/**
 * 农业讲堂的专家列表：头像、姓名、职称，与 ZJTopAdapter 相同。
 */
public class NyjtHomeAdapter extends ZJTopAdapter {

    public NyjtHomeAdapter(Context context, List<ZJModel> items) {
        super(context, items);
    }
}
