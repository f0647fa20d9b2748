// Stand-in for the Tencent IM SDK's TIMGroupAddOpt: a plain in-memory stand-in (no chat server can be had).
package com.tencent.imsdk;

public enum TIMGroupAddOpt {
    /** Anyone may join without approval. */
    TIM_GROUP_ADD_ANY
}
