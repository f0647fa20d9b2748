/*
 * Response wrapping a single order in userorder, beside the inherited code and msg.
 */
package com.tt.love_agriculture.bean;

//订单
public class GoodsOrderResonse extends ResponseBean {

    public GoodsOrderBean userorder;
}
