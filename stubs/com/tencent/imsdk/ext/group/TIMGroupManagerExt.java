// Stand-in for the Tencent IM SDK's TIMGroupManagerExt: a plain in-memory stand-in (no chat server can be had).
// Callbacks run at once on the calling thread.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.MemoryStore;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    public static class ModifyGroupInfoParam {
        private final String groupId;
        private String faceUrl;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        /** Accepted and not kept: every group here already lets anyone join. */
        public void setAddOption(TIMGroupAddOpt addOption) {
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }
    }

    /** Applies the face url that was set; fails with 10010 for an unknown group. */
    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        MemoryStore.Group group = MemoryStore.getGroup(param.groupId);
        if (group == null) {
            cb.onError(10010, "group not found");
            return;
        }
        if (param.faceUrl != null) {
            group.faceUrl = param.faceUrl;
        }
        MemoryStore.notifyGroupChanged(group, false);
        cb.onSuccess();
    }

    /** The groups' data in the order asked; fails with 10010 if any id is unknown. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        for (String id : groupIds) {
            MemoryStore.Group group = MemoryStore.getGroup(id);
            if (group == null) {
                cb.onError(10010, "group not found: " + id);
                return;
            }
            result.add(group.toDetailInfo());
        }
        cb.onSuccess(result);
    }
}
