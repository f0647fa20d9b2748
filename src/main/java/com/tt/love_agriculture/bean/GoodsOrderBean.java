/*
 * One order with its number, pay, shipping, receipt and invoice states and times, the address id,
 * the postage and the goods lines it contains; status is its only int field, and every other state
 * is a string.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;
import java.util.List;

//订单bean
public class GoodsOrderBean implements Serializable {

    public String orderno;
    public String invoicestatus;
    public String updatetime;
    public String invoiceid;
    public String message;
    public String postage;
    public String shipno;
    public String shipcompany;
    public String shipcompanycode;
    public String userid;
    public String shipstatus;
    public String receiptstatus;
    public String addressid;
    public String payprice;
    public int status;
    public String paystatus;
    public String createtime;
    public String paytime;
    public String receipttime;
    public String shiptime;
    public List<GoodsOrder> goods;

}
