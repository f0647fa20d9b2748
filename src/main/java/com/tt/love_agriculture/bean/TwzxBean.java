package com.tt.love_agriculture.bean;

/**
 * 资讯详情 bean: the cms/info/{id} reply, read for the article's title and picture.
 */
public class TwzxBean extends ResponseBean {

    private CmsArticleBean cmsArticle;

    public CmsArticleBean getCmsArticle() {
        return cmsArticle;
    }

    public static class CmsArticleBean {

        private String title;
        private String headpic;

        public String getTitle() {
            return title;
        }

        public String getHeadpic() {
            return headpic;
        }
    }
}
