package com.tt.love_agriculture.Model;

/**
 * 资讯 model: one cms/list item (news article), filled by Gson.
 */
public class TwzxModel {

    private String id;
    private String title;
    private String headpic;
    private String summary;
    private String articleclassidtext;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Comma-separated picture names; the first one is shown.
     */
    public String getHeadpic() {
        return headpic;
    }

    public String getSummary() {
        return summary;
    }

    public String getArticleclassidtext() {
        return articleclassidtext;
    }
}
