/*
 * Parsed question list, reused by ParticipateBean and, through its ListBean, by SCZXBean. Each row
 * holds the post, its author and three counters. The like and favourite fields have setters, so a
 * row's state can be changed in place on the parsed object. commentcnt has only a getter.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 咨询 bean: the apparticle/list reply for questions (typeid CS). The counts are Strings; likeflag
 * and favflag are 0 (not set) or 1 (set).
 */
public class ZxzxBean extends ResponseBean {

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
            /**
             * Counts are Strings, so changing one in place means parsing, adjusting and writing it
             * back; for example parse "5", add 1 and store "6". Integer.parseInt throws on null or
             * non-numeric text.
             */
            private String likecnt;
            /**
             * An int, so a missing flag reads as 0 (not set); favflag at 898 behaves the same way.
             */
            private int likeflag;
            private String favcnt;
            private int favflag;
            private String commentcnt;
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

            public String getFavcnt() {
                return favcnt;
            }

            public int getFavflag() {
                return favflag;
            }

            /**
             * These setters change only this row object; nothing here sends the change to the
             * server.
             */
            public void setLikecnt(String likecnt) {
                this.likecnt = likecnt;
            }

            public void setLikeflag(int likeflag) {
                this.likeflag = likeflag;
            }

            public void setFavcnt(String favcnt) {
                this.favcnt = favcnt;
            }

            public void setFavflag(int favflag) {
                this.favflag = favflag;
            }

            public String getCommentcnt() {
                return commentcnt;
            }

            /**
             * The author; null when the server sends no user.
             */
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
