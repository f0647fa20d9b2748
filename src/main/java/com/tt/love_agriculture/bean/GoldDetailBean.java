/*
 * Paged coin detail response: GoldPageBean carries int paging counters and a list of GoldListBean
 * entries, each describing one coin entry with an int amount, a type id, a user id and a creation
 * time.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 金币明细数据bean
 */


public class GoldDetailBean extends ResponseBean {

    private GoldPageBean page;

    public GoldPageBean getPage() {
        return page;
    }

    public void setPage(GoldPageBean page) {
        this.page = page;
    }

    public static class GoldPageBean implements Serializable {

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<GoldListBean> list;

        public static class GoldListBean implements Serializable {

            /**
             * Coin count for this entry, the only numeric field of an entry.
             */
            public int amount;
            public String typeid;
            public String createtime;
            public String id;
            public String userid;
        }
    }
}
