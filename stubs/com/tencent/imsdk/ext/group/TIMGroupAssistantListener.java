// Stand-in for the Tencent IM SDK's TIMGroupAssistantListener: a plain in-memory stand-in (no chat server can be had).
// Told of changes to the signed-in user's groups, on the thread that made the change.
package com.tencent.imsdk.ext.group;

public interface TIMGroupAssistantListener {
    /** The signed-in user created or joined the group. */
    void onGroupAdd(TIMGroupCacheInfo groupCacheInfo);

    /** One of the signed-in user's groups was changed. */
    void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo);
}
