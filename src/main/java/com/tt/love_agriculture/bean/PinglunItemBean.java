/*
 * Carries one comment for display, copied field by field from a comment/fetch row rather than
 * parsed. It is a plain mutable holder with no checks, so any field the caller never sets stays
 * null.
 */
package com.tt.love_agriculture.bean;

/**
 * 评论 bean, filled by hand from a comment/fetch item: name and head come from its userEntity
 * (username, headpic).
 */
public class PinglunItemBean {

    private String createuser;
    private String content;
    private String createtime;
    /**
     * Stays null if the caller sets nothing, for example when the source comment has no author.
     */
    private String name;
    private String head;

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
