// Stand-in for the Tencent IM SDK's TIMConversation: a plain in-memory stand-in (no chat server can be had).
// One conversation belongs to one user: a sent message is stored in the sender's conversation and
// in each receiver's one, where it counts as unread until setReadMessage. Callbacks run at once on
// the calling thread.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    private final List<TIMMessage> messages = new ArrayList<>();
    /** Messages before this index have been read. */
    private int readCount;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other user's id for C2C, the group id for Group. */
    public String getPeer() {
        return peer;
    }

    /**
     * Sends as the conversation's owner (the user signed in when it was got): a C2C message goes
     * to the peer, a Group message to every member. Fails with 6014 when nobody was signed in and
     * with 10010 when the group does not exist.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (owner == null) {
            cb.onError(6014, "not logged in");
            return;
        }
        List<String> receivers = new ArrayList<>();
        if (type == TIMConversationType.C2C) {
            receivers.add(peer);
        } else {
            MemoryStore.Group group = MemoryStore.getGroup(peer);
            if (group == null) {
                cb.onError(10010, "group not found");
                return;
            }
            receivers.addAll(group.members);
            receivers.remove(owner);
        }
        msg.sender = owner;
        msg.time = System.currentTimeMillis() / 1000;
        msg.seq = MemoryStore.nextSeq();
        messages.add(msg);
        for (String receiver : receivers) {
            String receiverPeer = type == TIMConversationType.C2C ? owner : peer;
            MemoryStore.getConversation(receiver, type, receiverPeer).messages.add(msg);
        }
        cb.onSuccess(msg);
    }

    /**
     * Gives up to count messages, newest first, that came before lastMsg (null: the newest ones).
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
        List<TIMMessage> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(messages.get(i));
        }
        cb.onSuccess(result);
    }

    /** Messages from others that came after the last setReadMessage. */
    public long getUnreadMessageNum() {
        long unread = 0;
        for (int i = readCount; i < messages.size(); i++) {
            if (!messages.get(i).sender.equals(owner)) {
                unread++;
            }
        }
        return unread;
    }

    /** Marks every message in the conversation as read. */
    public void setReadMessage() {
        readCount = messages.size();
    }

    boolean hasMessages() {
        return !messages.isEmpty();
    }

    long lastSeq() {
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).seq;
    }

    String getOwner() {
        return owner;
    }
}
