/*
 * One goods line inside an order: goods id, count, price and attributes as strings, plus the full
 * goods record in goodsinfo.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//商品订单项bean
public class GoodsOrder implements Serializable {

    public String updatetime;
    public String goodsid;
    public String status;
    public String prodcategory;
    public String organicstatus;
    public GoodsBean goodsinfo;
    public String merchandiseno;
    public String goodsnum;
    public String nutritiontype;
    public String goodsprice;
    public String orderno;
    public String brand;
    public String id;
    public String createtime;
    public String prodparams;
}
