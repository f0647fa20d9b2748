package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 分类 bean: the category/{id} reply, data holds the entries of one category list.
 */
public class BzssBean extends ResponseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
