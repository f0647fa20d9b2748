/*
 * Holds the store-details reply, with one DataBean per requested store in data. Every field is
 * kept as the string sent in the reply. There are no setters, so values come only from
 * deserialization.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

/**
 * 店铺信息 bean: the store/info/{ids} reply, data holds the requested stores.
 */
public class DpInfoBean extends ResponseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The id is a string, so compare it with equals, not ==.
         */
        private String id;
        private String realname;
        private String storedesc;
        private String logo;
        private String phonenumber;
        private String location;
        private String detaillocation;
        private String businesslicence;
        /**
         * Kept as the raw string from the reply and not interpreted in this class.
         */
        private String focusflag;

        public String getId() {
            return id;
        }

        public String getRealname() {
            return realname;
        }

        public String getStoredesc() {
            return storedesc;
        }

        public String getLogo() {
            return logo;
        }

        public String getPhonenumber() {
            return phonenumber;
        }

        public String getLocation() {
            return location;
        }

        public String getDetaillocation() {
            return detaillocation;
        }

        public String getBusinesslicence() {
            return businesslicence;
        }

        public String getFocusflag() {
            return focusflag;
        }
    }
}
