// Stand-in for the Tencent IM SDK's TIMUserProfile: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
