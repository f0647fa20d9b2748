/*
 * Wraps Glide for two display styles: centerCrop fills the view and may cut the edges, while
 * fitCenter scales the whole image to fit inside it. Both tie the request to the ImageView's
 * context.
 */
package com.tt.love_agriculture.Util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图片加载（Glide）
 */
public class ImageLoaderUtils {

    /**
     * 加载小图（头像、图标），按控件大小裁剪
     */
    public static void displayImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).centerCrop().into(imageView);
    }

    /**
     * 加载大图（封面、配图），保持比例完整显示
     */
    public static void displayBigImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).fitCenter().into(imageView);
    }
}
