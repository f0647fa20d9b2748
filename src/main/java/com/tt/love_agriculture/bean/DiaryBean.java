/*
 * Paged farm diary response: the outer bean holds a private PageBean, which holds int paging
 * counters and a list of DiaryListBean entries; both nested levels implement Serializable, so a
 * whole page or a single entry can be passed on as one object.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人中心农事日记数据bean
 */


public class DiaryBean extends ResponseBean {

    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public static class PageBean implements Serializable{

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<DiaryListBean> list;

        public static class DiaryListBean implements Serializable{

            public String typeid;
            public String createtime;
            public String recoredtime;
            public String id;
            public String attachment;
            public String userid;
            public String title;
            public String status;
            public String content;
            /**
             * The only non-string field of an entry, false on a freshly created instance.
             */
            public boolean bo;
        }
    }
}
