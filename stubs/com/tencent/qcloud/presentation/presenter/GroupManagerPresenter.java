// Stand-in for the Tencent IM presentation layer's GroupManagerPresenter: a plain in-memory
// stand-in (no chat server can be had). Callbacks run at once on the calling thread.
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class GroupManagerPresenter {

    /** Creates a group of the signed-in user with those members; onSuccess gets the group id. */
    public static void createGroup(String name, String type, List<String> members, TIMValueCallBack<String> callBack) {
        TIMGroupManager.getInstance().createGroup(type, members, name, callBack);
    }

    /** Joins the signed-in user to the group. */
    public static void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, callBack);
    }
}
