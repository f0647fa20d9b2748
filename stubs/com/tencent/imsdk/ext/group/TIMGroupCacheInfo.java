// Stand-in for the Tencent IM SDK's TIMGroupCacheInfo: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk.ext.group;

public class TIMGroupCacheInfo {
    private final TIMGroupDetailInfo groupInfo;

    /** Made by the stand-in's MemoryStore. */
    public TIMGroupCacheInfo(TIMGroupDetailInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public TIMGroupDetailInfo getGroupInfo() {
        return groupInfo;
    }
}
