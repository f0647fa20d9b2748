/*
 * Flattens one recommended video course into a single display row. The caller copies section
 * fields and expert fields into it, so a list can show both without walking the nested reply. It
 * is a plain mutable holder with paired getters and setters and no logic; every field is a String
 * and stays null until set.
 */
package com.tt.love_agriculture.bean;

/**
 * 视频推荐 bean, filled by hand from an avcourse/list item: id, title, content, time and imgid come
 * from the course's first child; exid, headerpic, name, level and good from its expert.
 */
public class SpTuiJianBean {

    private String id;
    private String title;
    private String content;
    private String time;
    /**
     * Kept as given; this bean does not turn the id into an image address.
     */
    private String imgid;
    /**
     * The expert's id, kept apart from id, which belongs to the section, so one row can reach both
     * the video and its expert.
     */
    private String exid;
    private String headerpic;
    private String name;
    /**
     * Level and good are Strings even where the values look numeric; nothing here parses them.
     */
    private String level;
    private String good;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getExid() {
        return exid;
    }

    public void setExid(String exid) {
        this.exid = exid;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }
}
