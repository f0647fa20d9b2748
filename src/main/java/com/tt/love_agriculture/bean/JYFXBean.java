/*
 * Paged experience-sharing response, three levels deep: PageBean holds int paging counters and a
 * list of JyfxListBean posts, and each post embeds its author as a UeBean.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 经验分享 bean
 */


public class JYFXBean extends ResponseBean {

    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public static class PageBean implements Serializable {

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<JyfxListBean> list;

        public static class JyfxListBean implements Serializable {

            /**
             * Author profile of the post, carried whole rather than as the userid string alone.
             */
            public UeBean ue;
            /**
             * Focus and like counts are ints here, while most other beans keep counts as strings.
             */
            public int focuscnt;
            public int likecnt;
            public String createtime;
            public String id;
            public String userid;
            public String title;
            public String status;
            public String content;
            public String typeid;

            /**
             * Author profile nested in each post, shaped like a user record plus a grade object.
             */
            public static class UeBean implements Serializable {

                public String headpic;
                public String birth;
                public GradeBean grade;
                public String pwd;
                public String phonenumber;
                public String createtime;
                public String idcard;
                public String username;
                public String sex;
                public String token;
                public String status;
                public String id;

                /**
                 * Declares no fields, so an instance carries no grade data.
                 */
                public static class GradeBean {
                }
            }
        }
    }
}
