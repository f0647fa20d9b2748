/*
 * Paged address response: page holds the int paging counters and the AddrBean entries of the
 * current page.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 地址列表bean
 */

public class AddrListBean extends ResponseBean {

    public AddrDataBean page;

    public static class AddrDataBean {

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<AddrBean> list;
    }

}
