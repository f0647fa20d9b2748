// Stand-in for the Tencent IM SDK's TIMMessage: a plain in-memory stand-in (no chat server can be had).
// Sender, time and order are filled in when TIMConversation.sendMessage stores the message.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender;
    /** Seconds since the epoch. */
    long time;
    /** Place in the order of all sent messages; orders the conversation list. */
    long seq;

    /** Returns 0, as the SDK does on success. */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    /** The sender's user id; null until the message is sent. */
    public String getSender() {
        return sender;
    }

    /** True when the signed-in user sent this message. */
    public boolean isSelf() {
        return sender != null && sender.equals(MemoryStore.loginUser);
    }

    /** Send time in seconds since the epoch. */
    public long timestamp() {
        return time;
    }
}
