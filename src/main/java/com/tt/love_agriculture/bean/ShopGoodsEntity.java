/*
 * One favorited goods item with store id, pictures, rule, label, location and prices; prices are
 * strings, unlike the int counters of the list that holds it.
 */
package com.tt.love_agriculture.bean;

import java.io.Serializable;

//收藏商品item bean
public class ShopGoodsEntity implements Serializable {

    public String details;
    public String createuser;
    public String modelnumber;
    public String currentprice;
    public String storeid;
    public String goodspic;
    public String goodsname;
    public String id;
    public String status;
    public String label;
    public String originalprice;
    public String detailspic;
    public String goodsrule;
    public String location;
}
