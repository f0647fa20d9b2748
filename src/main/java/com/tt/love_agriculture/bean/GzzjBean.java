package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 关注 bean: the focus/list reply (followed experts or stores). host is the followed record's id.
 */
public class GzzjBean extends ResponseBean {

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

            private String host;

            public String getHost() {
                return host;
            }
        }
    }
}
