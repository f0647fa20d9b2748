// Stand-in for xUtils 2 BitmapUtils: a small working replacement with only the members the app
// calls. display() hands the loading on to Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {

    public BitmapUtils(Context context) {
        // Glide keeps its own cache and finds the lifecycle from each view, so nothing is held here.
    }

    /**
     * Loads the picture at uri into the view. A null uri clears the view, so a recycled row does
     * not keep an older picture.
     */
    public void display(ImageView container, String uri, BitmapDisplayConfig config) {
        Glide.with(container).load(uri).into(container);
    }
}
