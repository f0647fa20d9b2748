package com.tt.love_agriculture.Model;

import java.io.Serializable;

/**
 * 地区 model: one province, city or district of the area menus, filled by address.DBhelper from
 * the area/{pid} reply (name, id as code, pid as pcode).
 */
public class Area implements Serializable {

    private String name;
    private String code;
    private String pcode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
