/*
 * Invoice list response; the private data list is read or replaced only through getData and
 * setData.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//发票列表
public class InvoiceListBean extends ResponseBean {

    private List<InvoiceBean> data;

    public List<InvoiceBean> getData() {
        return data;
    }

    public void setData(List<InvoiceBean> data) {
        this.data = data;
    }

}
