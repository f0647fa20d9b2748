/*
 * Callback that receives a loaded Bitmap once an image has been fetched.
 */
package com.tt.love_agriculture.callback;

import android.graphics.Bitmap;

/**
 * 注释：获取图片的回调
 */
public interface OnGetImage {
    void OnImageLoad(Bitmap bitmap);
}
