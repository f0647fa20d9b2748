/*
 * Holds one store record parsed from JSON and exposes every field through a read-only getter, with
 * no setters. All values, including status and focusflag, are Strings, so callers compare them
 * with string literals such as "1".
 */
package com.tt.love_agriculture.Model;

/**
 * 店铺 model: one store/list item, filled by Gson. status "1" = approved store.
 */
public class StoreModel {

    /**
     * Field names must match the JSON keys, since Gson fills them by name.
     */
    private String id;
    private String status;
    private String storename;
    private String realname;
    private String storedesc;
    private String logo;
    private String phonenumber;
    private String location;
    private String detaillocation;
    private String businesslicence;
    private String focusflag;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStorename() {
        return storename;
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
