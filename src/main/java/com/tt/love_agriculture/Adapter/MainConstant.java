package com.tt.love_agriculture.Adapter;

import com.tt.love_agriculture.bean.GoodsOrderBean;

/**
 * 页面间共用的数据
 */
public class MainConstant {

    /**
     * 定位到的城市
     */
    public static String currentCity;

    /**
     * 当前要确认、查看或退货的订单
     */
    public static GoodsOrderBean goodsOrderBean;
}
