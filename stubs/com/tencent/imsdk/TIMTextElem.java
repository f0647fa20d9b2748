// Stand-in for the Tencent IM SDK's TIMTextElem: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
