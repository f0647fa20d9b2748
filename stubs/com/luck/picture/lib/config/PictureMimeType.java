// Stand-in for PictureSelector's PictureMimeType (old API): a small working replacement with only
// the member the app calls.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
