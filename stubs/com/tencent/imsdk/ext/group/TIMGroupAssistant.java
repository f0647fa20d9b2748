// Stand-in for the Tencent IM SDK's TIMGroupAssistant (the local group cache): a plain in-memory
// stand-in (no chat server can be had).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.MemoryStore;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupAssistant {
    private static final TIMGroupAssistant instance = new TIMGroupAssistant();

    public static TIMGroupAssistant getInstance() {
        return instance;
    }

    /** The signed-in user's groups, oldest first; empty before login. */
    public List<TIMGroupCacheInfo> getGroups() {
        List<TIMGroupCacheInfo> result = new ArrayList<>();
        for (MemoryStore.Group group : MemoryStore.getGroupsOf(TIMManager.getInstance().getLoginUser())) {
            result.add(new TIMGroupCacheInfo(group.toDetailInfo()));
        }
        return result;
    }

    /** One listener; a later call replaces the earlier one. */
    public void setGroupAssistantListener(TIMGroupAssistantListener listener) {
        MemoryStore.setGroupListener(listener);
    }
}
