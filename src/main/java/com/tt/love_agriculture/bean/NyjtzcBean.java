package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 农业讲堂课程 bean: the avcourse/list reply, data holds the courses.
 */
public class NyjtzcBean extends ResponseBean {

    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * urlStr is not sent by the server: the list screen sets it to the course's detail page.
     */
    public static class DataBean implements Serializable {

        public String urlStr;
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
