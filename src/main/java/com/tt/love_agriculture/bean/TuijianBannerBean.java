/*
 * Parsed banner reply. Each DataBean is one banner course with its image and nested sections, and
 * each section carries only its id. Getters return what Gson filled, and null for missing keys.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 视频轮播 bean: the avcourse/videobanner reply, data holds the banner courses with their
 * children (sections).
 */
public class TuijianBannerBean extends ResponseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String img;
        /**
         * May be null or empty; a caller that takes the first section must check both before
         * indexing.
         */
        private List<ChildrenBean> children;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public static class ChildrenBean {

            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
