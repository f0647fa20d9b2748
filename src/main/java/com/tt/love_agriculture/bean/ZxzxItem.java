package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 问题分类 bean: the category/17 reply (question types), data holds the entries.
 */
public class ZxzxItem extends ResponseBean {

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
