/*
 * Goods detail record, used as a response in its own right and nested as the goods of goods lists,
 * cart lines and order lines; prices, stock and postage are strings, and commentcnt is the only
 * int.
 */
package com.tt.love_agriculture.bean;

//商品详情bean
public class GoodsBean extends ResponseBean{

    public String goodsDetailUrl;
    public String stock;
    public String color;
    public String createtime;
    public String id;
    public String details;
    public String chainstoreinfo;
    public String originalprice;
    public String postage;
    public String prodcategory;
    public String headpic;
    public String status;
    public String prodparams;
    public String currentprice;
    public int commentcnt;
    public String audit;
    public String audittime;
    public String name;
    public String typeid;
}
