/*
 * Holds one delivery address record, keeping the default flag as a "1" or "0" string and exposing
 * it as a boolean through setIsDefault and getIsDefault.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

/**
 * 地址bean
 */

public class AddrBean implements Serializable {
    public String id;
    public String userid;//用户id
    public String defaultflag;//默认标识1：默认0非默认
    public String status;
    public String contacts;//联系人
    public String mobile;//手机号
    public String province;//省
    public String city;//市
    public String county;//区
    public String street;
    public String detailaddress;//详细地址


    public void setIsDefault(boolean isDefault) {
        if (isDefault) {
            defaultflag = "1";
        } else {
            defaultflag = "0";
        }
    }

    /**
     * Only the exact string "0" reads as false, so "1", null or any other value all read as the
     * default address.
     */
    public boolean getIsDefault() {
        return !"0".equals(defaultflag);
    }

}
