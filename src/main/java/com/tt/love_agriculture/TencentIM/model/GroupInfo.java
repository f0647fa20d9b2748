/*
 * Lazily created singleton that reads the messaging SDK's local group cache and wraps each cached
 * group of a requested type as a GroupProfile.
 */
package com.tt.love_agriculture.TencentIM.model;

import com.tencent.imsdk.ext.group.TIMGroupAssistant;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的群组，读自即时通讯的本地群组缓存
 */
public class GroupInfo {

    private static GroupInfo instance;

    private GroupInfo() {
    }

    /**
     * synchronized so that two threads calling this for the first time at once still get a single
     * instance.
     */
    public synchronized static GroupInfo getInstance() {
        if (instance == null) {
            instance = new GroupInfo();
        }
        return instance;
    }

    /**
     * 某类型（Public、Private 等）的群组；每次返回新的列表，调用者可以自行增删
     */
    public List<ProfileSummary> getGroupListByType(String type) {
        List<ProfileSummary> result = new ArrayList<>();
        for (TIMGroupCacheInfo item : TIMGroupAssistant.getInstance().getGroups()) {
            // The type must match exactly; the string comparison is case-sensitive.
            if (item.getGroupInfo().getGroupType().equals(type)) {
                result.add(new GroupProfile(item));
            }
        }
        return result;
    }
}
