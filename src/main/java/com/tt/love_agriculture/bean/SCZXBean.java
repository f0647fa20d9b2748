package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 收藏咨询 bean: the apparticle/info/{id} reply, data holds the one article. The counts are
 * Strings; likeflag and favflag are 0 (not set) or 1 (set).
 */
public class SCZXBean extends ResponseBean {

    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String content;
        private String attachment;
        private String createtime;
        private String likecnt;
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

        public String getCommentcnt() {
            return commentcnt;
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
