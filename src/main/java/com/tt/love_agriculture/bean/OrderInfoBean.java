/*
 * Order detail response with the same shape as GoodsOrderResonse: one order in userorder.
 */
package com.tt.love_agriculture.bean;

public class OrderInfoBean extends ResponseBean {
    //订单信息
    public GoodsOrderBean userorder;
}
