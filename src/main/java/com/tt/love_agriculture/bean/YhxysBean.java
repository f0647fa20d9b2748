package com.tt.love_agriculture.bean;

/**
 * 用户协议内容 bean: the cms/info/{id} reply, read for the agreement's HTML content.
 */
public class YhxysBean extends ResponseBean {

    private CmsArticleBean cmsArticle;

    public CmsArticleBean getCmsArticle() {
        return cmsArticle;
    }

    public static class CmsArticleBean {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
