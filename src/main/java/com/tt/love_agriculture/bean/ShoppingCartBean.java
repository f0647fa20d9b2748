/*
 * Cart row with an int goods count, a string price and an isCheck selection flag.
 */
package com.tt.love_agriculture.bean;

/**
 *  购物车数据bean
 */


public class ShoppingCartBean extends ResponseBean {

    public String id;
    public String img;
    public String title;
    public int goodsNum;
    public String price;
    public boolean isCheck;
}
