/*
 * Plain data holder for a shop record parsed from JSON; every field, including status and store
 * type, is a public String, so callers compare or convert them as text.
 */
package com.tt.love_agriculture.json;

/**
 * 注释： 商店的json对象
 */
public class ShopJson {
        public String id;
        public String userid;
        public String storename;
        public String storetype;
        public String logo;
        public String location;
        public String detaillocation;
        public String phonenumber;
        public String realname;
        public String memo;
        public String businesslicence;
        public String idcard;
        public String status;
        public String storedesc;
}
