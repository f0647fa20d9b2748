/*
 * Holds the Gson-parsed reply for the user's own experience shares. page wraps list, and each
 * ListBean row carries one share's text, attachment, time, like state and author (ue). The bean is
 * read-only: fields are private with getters only, so a key missing from the JSON gives a null
 * getter result, or 0 for the int flag.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 我的经验分享 bean: the apparticle/list reply for the user's own experience shares (typeid ES).
 * likecnt is a String; likeflag is 0 (not liked) or 1 (liked).
 */
public class MyJyfxBean extends ResponseBean {

    /**
     * Null when the reply has no page object, so check it before calling getList().
     */
    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            private String content;
            private String attachment;
            private String createtime;
            private String likecnt;
            /**
             * A primitive int, so a share whose JSON lacks likeflag reads as 0, the not-liked
             * state.
             */
            private int likeflag;
            /**
             * Author of the share; null if the JSON omits ue, so check it before reading username
             * or headpic.
             */
            private UeBean ue;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public String getAttachment() {
                return attachment;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getLikecnt() {
                return likecnt;
            }

            public int getLikeflag() {
                return likeflag;
            }

            public UeBean getUe() {
                return ue;
            }

            public static class UeBean {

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
