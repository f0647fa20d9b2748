/*
 * Parsed comment list. data wraps list, and each ListBean holds one comment's text and time plus
 * its author in userEntity. Rows are copied into PinglunItemBean for display, taking the author's
 * username and headpic as name and head.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 评论列表 bean: the comment/fetch reply, data.list holds the comments with their authors
 * (userEntity).
 */
public class ZxCommentBean extends ResponseBean {

    /**
     * Null when the reply carries no data object; check it before calling getList().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String content;
            private String createtime;
            private UserEntityBean userEntity;

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            /**
             * The author; null when the server sends no user.
             */
            public UserEntityBean getUserEntity() {
                return userEntity;
            }

            public static class UserEntityBean {

                /**
                 * username and headpic may each be null even when userEntity itself is present.
                 */
                private String username;
                private String headpic;

                public String getUsername() {
                    return username;
                }

                public String getHeadpic() {
                    return headpic;
                }
            }
        }
    }
}
