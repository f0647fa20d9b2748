// Stand-in for the Tencent IM SDK's TIMFriendshipManager: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** The signed-in user's profile; fails with 6014 before login. Runs on the calling thread. */
    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        if (MemoryStore.loginUser == null) {
            cb.onError(6014, "not logged in");
            return;
        }
        cb.onSuccess(new TIMUserProfile(MemoryStore.loginUser));
    }
}
