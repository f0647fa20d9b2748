// Stand-in for the Tencent IM SDK's TIMGroupManager: a plain in-memory stand-in (no chat server can be had).
// Groups live in the process-wide MemoryStore; callbacks run at once on the calling thread.
package com.tencent.imsdk;

import java.nio.charset.Charset;
import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Creates a group owned by the signed-in user, with the given members (may be null), and
     * gives its id. Fails with 6014 before login and with 10004 when the name is over 30 bytes of
     * UTF-8, the IM server's limit.
     */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        String owner = MemoryStore.loginUser;
        if (owner == null) {
            cb.onError(6014, "not logged in");
            return;
        }
        if (name.getBytes(Charset.forName("UTF-8")).length > 30) {
            cb.onError(10004, "group name too long");
            return;
        }
        MemoryStore.Group group = MemoryStore.addGroup(type, name, owner, members);
        MemoryStore.notifyGroupChanged(group, true);
        cb.onSuccess(group.id);
    }

    /**
     * Adds the signed-in user to the group at once (every group here lets anyone in); the
     * reason is not kept. Fails with 6014 before login and with 10010 for an unknown group.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String user = MemoryStore.loginUser;
        if (user == null) {
            cb.onError(6014, "not logged in");
            return;
        }
        MemoryStore.Group group = MemoryStore.getGroup(groupId);
        if (group == null) {
            cb.onError(10010, "group not found");
            return;
        }
        if (group.members.add(user)) {
            MemoryStore.notifyGroupChanged(group, true);
        }
        cb.onSuccess();
    }
}
