/*
 * One invoice record; every field, invoicetype and status included, is a string.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//发票bean
public class InvoiceBean implements Serializable {

    public String orgid;
    public String id;
    public String createtime;
    public String userid;
    public String invoicetype;
    public String name;
    public String status;
}
