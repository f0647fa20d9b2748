/*
 * Response model whose data field carries one GoodsOrderBean.
 */
package com.tt.love_agriculture.bean;

public class YzscConfirmOrderBean extends ResponseBean{

    public GoodsOrderBean data;


}
