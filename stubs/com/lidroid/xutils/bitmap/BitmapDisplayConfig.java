// Stand-in for xUtils 2 BitmapDisplayConfig: a small working replacement with only the members the
// app calls. The app only creates it and hands it to BitmapUtils.display, setting no option.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

    public BitmapDisplayConfig() {
    }
}
