// Stand-in for the Tencent IM presentation layer's GroupEvent: a plain in-memory stand-in (no chat
// server can be had). Observers get a NotifyCmd, on the thread that changed the group, whenever the
// signed-in user creates or joins a group (ADD, data = TIMGroupCacheInfo) or one of the user's groups
// changes (UPDATE, data = TIMGroupCacheInfo). DEL (data = the group id) is never sent here, as
// nothing in the stand-in leaves or deletes a group.
package com.tencent.qcloud.presentation.event;

import com.tencent.imsdk.ext.group.TIMGroupAssistant;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.Observable;

public class GroupEvent extends Observable implements TIMGroupAssistantListener {

    public enum NotifyType {
        ADD,
        DEL,
        UPDATE
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private static GroupEvent instance;

    private GroupEvent() {
        TIMGroupAssistant.getInstance().setGroupAssistantListener(this);
    }

    public static synchronized GroupEvent getInstance() {
        if (instance == null) {
            instance = new GroupEvent();
        }
        return instance;
    }

    @Override
    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
        setChanged();
        notifyObservers(new NotifyCmd(NotifyType.ADD, groupCacheInfo));
    }

    @Override
    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
        setChanged();
        notifyObservers(new NotifyCmd(NotifyType.UPDATE, groupCacheInfo));
    }
}
