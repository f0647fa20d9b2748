// Stand-in for the Tencent IM SDK's TIMManager: a plain in-memory stand-in (no chat server can be had).
// Any user id and signature sign in; callbacks run at once on the calling thread.
package com.tencent.imsdk;

import java.util.List;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    /** Signs in as identifier (replacing any earlier user); the signature is not checked. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        MemoryStore.loginUser = identifier;
        cb.onSuccess();
    }

    /** The signed-in user's id, or null before login. */
    public String getLoginUser() {
        return MemoryStore.loginUser;
    }

    /** The signed-in user's conversation with peer (a user id, or a group id for Group). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return MemoryStore.getConversation(MemoryStore.loginUser, type, peer);
    }

    /**
     * The signed-in user's conversations that hold at least one message, the latest active
     * first; empty before login.
     */
    public List<TIMConversation> getConversationList() {
        return MemoryStore.getConversationsOf(MemoryStore.loginUser);
    }
}
