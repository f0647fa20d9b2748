package com.tt.love_agriculture.yxanv2.kecheng;

/**
 * 课程 bean, filled by hand from an avcourse/list item. isCheck marks the row as selected for
 * deletion in the course list.
 */
public class KcListBean {

    public boolean isCheck;
    private String id;
    private String title;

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
}
