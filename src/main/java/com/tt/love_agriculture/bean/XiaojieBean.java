package com.tt.love_agriculture.bean;

/**
 * 小节 bean: one recorded section of a new course. filepath is the local recording, uuid the
 * uploaded file's id, filelength the duration as a whole number String, time the recording time.
 */
public class XiaojieBean {

    private String title;
    private String filelength;
    private String filepath;
    private String time;
    private String uuid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilelength() {
        return filelength;
    }

    public void setFilelength(String filelength) {
        this.filelength = filelength;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
