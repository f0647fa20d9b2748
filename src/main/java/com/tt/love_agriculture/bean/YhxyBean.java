/*
 * Parsed list of agreement articles, giving only each one's id and title; the text itself comes
 * from the cms/info/{id} reply that YhxysBean reads.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 用户协议 bean: the cms/list reply for the agreement channel (channelid 03).
 */
public class YhxyBean extends ResponseBean {

    private PageBean page;

    public PageBean getPage() {
        return page;
    }

    public static class PageBean {

        /**
         * Null when the JSON has no list key, and empty when the channel holds no articles.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
