/*
 * Gson target for the store/info reply. The top-level store object holds the user's shop
 * application: name and type, owner, description, logo, contact phone, address, and the identity
 * and licence pictures. All fields are Strings read through getters with no setters, so a key
 * missing from the JSON simply yields null from its getter.
 */
package com.tt.love_agriculture.bean;

/**
 * 我的店铺 bean: the store/info reply. store is null when the user never applied for a store.
 */
public class ShopDetailsBean extends ResponseBean {

    /**
     * Test this for null before calling any StoreBean getter; every shop field sits inside it, and
     * the reply gives no other sign of whether a store exists.
     */
    private StoreBean store;

    public StoreBean getStore() {
        return store;
    }

    public static class StoreBean {

        private String id;
        private String storename;
        private String storetype;
        private String realname;
        private String storedesc;
        private String logo;
        private String phonenumber;
        private String location;
        private String detaillocation;
        private String idcard;
        /**
         * Held as one String exactly as sent; nothing in this bean splits or validates it.
         */
        private String businesslicence;

        public String getId() {
            return id;
        }

        public String getStorename() {
            return storename;
        }

        /**
         * "FA" = manufacturer, "DE" = dealer.
         */
        public String getStoretype() {
            return storetype;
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

        /**
         * Front and back ID card pictures, comma-separated.
         */
        public String getIdcard() {
            return idcard;
        }

        public String getBusinesslicence() {
            return businesslicence;
        }
    }
}
