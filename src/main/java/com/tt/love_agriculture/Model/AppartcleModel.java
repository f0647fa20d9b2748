package com.tt.love_agriculture.Model;

/**
 * 文章 model: one apparticle/list item (question, experience share or recommended product),
 * filled by Gson. The counts are kept as Strings because they go straight to setText and to
 * String extras; likeflag is 0 (not liked) or 1 (liked).
 */
public class AppartcleModel {

    /**
     * The author; can be null when the server sends no user for the article.
     */
    public UeBean ue;

    private String id;
    private String title;
    private String content;
    private String createtime;
    private String attachment;
    private String likecnt;
    private int likeflag;
    private String visitcnt;
    private String focuscnt;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    /**
     * Comma-separated uploaded file names.
     */
    public String getAttachment() {
        return attachment;
    }

    public String getLikecnt() {
        return likecnt;
    }

    public int getLikeflag() {
        return likeflag;
    }

    public String getVisitcnt() {
        return visitcnt;
    }

    public String getFocuscnt() {
        return focuscnt;
    }

    public static class UeBean {

        public String headpic;
        public String username;
    }
}
