/*
 * Paged follow-list response; toString joins the host of each entry on the current page into one
 * comma-separated string.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 关注信息bean
 */


public class FocusBean extends ResponseBean {

    public FocusPageBean page;

    /**
     * Needs page and page.list to be set: an empty list gives "", and hosts "a", "b", "c" give
     * "a,b,c" with no leading or trailing comma.
     */
    @Override
    public String toString() {
        String tempStr = "";
        for (int i = 0; i < page.list.size(); i++) {
            if (i == 0) {
                tempStr = page.list.get(i).host;
            } else {
                tempStr = tempStr + "," + page.list.get(i).host;
            }
        }
        return tempStr;
    }

    public static class FocusPageBean {

        public int currPage;
        public int pageSize;
        public int totalCount;
        public int totalPage;
        public List<FocusDateBean> list;
    }

    public static class FocusDateBean {

        public int liketype;
        public String host;
        public int hosttype;
        public String id;
    }
}
