// Stand-in for the Tencent IM SDK's TIMConversationType: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public enum TIMConversationType {
    /** A private chat; the peer is a user id. */
    C2C,
    /** A group chat; the peer is a group id. */
    Group
}
