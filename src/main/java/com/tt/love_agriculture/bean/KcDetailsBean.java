package com.tt.love_agriculture.bean;

/**
 * 课程小节 bean, filled by hand from an avcourse children item, or for a newly recorded section.
 * attachment is the uploaded audio's uuid; duration is a whole number as a String.
 */
public class KcDetailsBean {

    private String id;
    private String title;
    private String createtime;
    private String attachment;
    private String duration;
    private String typeid;
    private String style;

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
