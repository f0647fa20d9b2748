// Stand-in for the Tencent IM SDK's TIMCallBack: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
