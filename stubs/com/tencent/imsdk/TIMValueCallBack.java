// Stand-in for the Tencent IM SDK's TIMValueCallBack: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
