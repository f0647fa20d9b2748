/*
 * A Serializable holder of a recording's display name, the file path or URL it plays from, and its
 * length as an int, passed whole through a fragment Bundle.
 */
package com.tt.love_agriculture.yxanv2.kecheng.luyin;

import java.io.Serializable;

/**
 * 一段要播放的音频：本地录音文件的路径或服务器上的地址、时长（毫秒）和名称。
 */
public class RecordingItem implements Serializable {

    private String name;
    private String filePath;
    /**
     * PlaybackDialogFragment reads this and formats it for display as a duration.
     */
    private int length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
