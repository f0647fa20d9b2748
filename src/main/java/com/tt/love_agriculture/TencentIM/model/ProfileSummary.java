/*
 * Lets list adapters show and open any profile through one shape: an id, a name, an avatar and a
 * click action.
 */
package com.tt.love_agriculture.TencentIM.model;

import android.content.Context;

/**
 * 列表中的一项资料（群组等）：显示用的名称和头像，点击时打开自己的资料页
 */
public interface ProfileSummary {

    /**
     * 唯一标识（群组为群 id）
     */
    String getIdentify();

    String getName();

    /**
     * 头像，服务器文件名；空串表示没有头像
     */
    String getAvatarUrl();

    void onClick(Context context);
}
