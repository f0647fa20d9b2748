// Stand-in for PictureSelector's PictureConfig (old API): a small working replacement with only the
// constants the app uses.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    /** The request code the app starts the picker with. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
