/*
 * Builds a single fit-centered ImageView, loads the image named by the "url" argument into it, and
 * sends a broadcast with action "SHIYISHI" when it is tapped.
 */
package com.tt.love_agriculture.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 查看大图的一页：显示参数 "url" 的图片，点击图片发 "SHIYISHI" 广播关闭大图界面
 */
public class ImagesFragments extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Arguments holding a "url" string must be set before the fragment is shown;
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString("url")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent("SHIYISHI"));
            }
        });
        return imageView;
    }
}
