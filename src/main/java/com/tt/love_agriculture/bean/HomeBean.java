/*
 * Home carousel response whose data arrives as a raw JSON string, which Gson parses into a map
 * from key to item list each time getData is called.
 */
package com.tt.love_agriculture.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 个人中心本日轮播图bean
 */


public class HomeBean extends ResponseBean {


    private String data;

    /**
     * Parses the string again on every call with no caching, so changes made to a returned map are
     * gone on the next call.
     */
    public Map<String, ArrayList<HomeInfoItem>> getData() {
        Gson gson = new Gson();
        Map<String, ArrayList<HomeInfoItem>> mData = gson.fromJson(data, new TypeToken
                <Map<String, ArrayList<HomeInfoItem>>>() {
        }.getType());
        return mData;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns a new empty item on each call without reading data.
     */
    public HomeInfoItem getHomeInfoItem() {
        return new HomeInfoItem();
    }

    public static class HomeInfoItem implements Serializable {
        public String bannerType;
        public String busType;
        public String id;
        public String imageUrl;
        public String name;
        public String price;
        public String startTime;

        public String tag;
    }


}
