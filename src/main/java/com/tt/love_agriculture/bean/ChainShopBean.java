/*
 * Chain store response whose page field is a plain list of store records rather than a paging
 * wrapper, read and written only through getPage and setPage.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 连锁店bean
 */


public class ChainShopBean extends ResponseBean {
    private List<ChainBean> page;

    public List<ChainBean> getPage() {
        return page;
    }

    public void setPage(List<ChainBean> page) {
        this.page = page;
    }

    /**
     * One chain store record; ids such as pid and areaid are strings like every other field.
     */
    public static class ChainBean {

        public String contact;
        public String name;
        public String createuser;
        public String phonenumber;
        public String logo;
        public String areaid;
        public String createtime;
        public String id;
        public String address;
        public String pid;
        public String status;
    }
}
