package com.tt.love_agriculture.Model;

/**
 * 分类 model: one category/{id} entry shown as a choosable button. title holds the category name;
 * status is "1" for the chosen entry and "0" for the others.
 */
public class QuestionsModel {

    public String id;
    public String title;
    public String status;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
