// Stand-in for PictureSelector's LocalMedia (old API): a small working replacement with only the
// members the app calls, plus the constructor PictureSelector.obtainMultipleResult fills it with.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;
    private final boolean compressed;

    public LocalMedia(String compressPath, boolean compressed) {
        this.compressPath = compressPath;
        this.compressed = compressed;
    }

    /** True when the picker was opened with compress(true). */
    public boolean isCompressed() {
        return compressed;
    }

    /** A local file path of the picked picture (the picture is not re-encoded). */
    public String getCompressPath() {
        return compressPath;
    }
}
