/*
 * One shopping cart line: goods id, count and attributes as strings, plus the full goods record in
 * goods.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//购物车内容
public class ShopCartBean implements Serializable {

    public GoodsBean goods;
    public String goodsid;
    public String prodcategory;
    public String organicstatus;
    public String id;
    public String userid;
    public String merchandiseno;
    public String goodsnum;
    public String nutritiontype;
    public String brand;
    public String createtime;
    public String prodparams;

}
