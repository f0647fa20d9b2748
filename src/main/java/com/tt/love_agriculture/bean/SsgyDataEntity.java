/*
 * Response whose private data holds one SsgyEntity, read and written only through getData and
 * setData.
 */
package com.tt.love_agriculture.bean;

public class SsgyDataEntity extends ResponseBean {

    private SsgyEntity data;

    public SsgyEntity getData() {
        return data;
    }

    public void setData(SsgyEntity data) {
        this.data = data;
    }
}
