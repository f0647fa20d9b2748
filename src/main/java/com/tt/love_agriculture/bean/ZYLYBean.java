/*
 * Response model whose data is a list of entries, each with id, name, ico, status and pid, read
 * and replaced through getData and setData.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

public class ZYLYBean extends ResponseBean {

    private List<ZYLYDataBean> data;

    public List<ZYLYDataBean> getData() {
        return data;
    }

    public void setData(List<ZYLYDataBean> data) {
        this.data = data;
    }

    public static class ZYLYDataBean {

        public String id;
        public String name;
        public String ico;
        public String status;
        public String pid;
    }
}
