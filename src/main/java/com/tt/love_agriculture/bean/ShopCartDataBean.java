/*
 * Cart response listing ShopCartBean lines in data.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//购物车 返回的数据bean
public class ShopCartDataBean extends ResponseBean {
    public List<ShopCartBean> data;
}
