/*
 * Gives fragments two helpers for an unread-message badge: a total summed over every conversation
 * the messaging SDK lists, and a switch that shows or hides a badge view.
 */
package com.tt.love_agriculture;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;

/**
 * Fragment 基类：即时通讯未读消息
 */
public class BaseFragment extends Fragment {

    /**
     * 所有会话的未读消息总数，未登录即时通讯时为 0
     */
    protected long getTotalUnreadNum() {
        long num = 0;
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            // Each conversation adds its own count, so an empty conversation list leaves the total
            // at 0.
            num += conversation.getUnreadMessageNum();
        }
        return num;
    }

    /**
     * 有未读消息时显示红点
     */
    protected void setMsgUnread(ImageView unreadIv, boolean noUnread) {
        unreadIv.setVisibility(noUnread ? View.GONE : View.VISIBLE);
    }
}
