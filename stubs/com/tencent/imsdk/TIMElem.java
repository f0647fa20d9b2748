// Stand-in for the Tencent IM SDK's TIMElem: a plain in-memory stand-in (no chat server can be had).
// Text is the only kind of element here (TIMTextElem).
package com.tencent.imsdk;

public abstract class TIMElem {
}
