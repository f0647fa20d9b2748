/*
 * Store certification response carrying the store data as a ShopJson.
 */
package com.tt.love_agriculture.bean;

import com.tt.love_agriculture.json.ShopJson;

/**
 * 认证店铺数据 返回的数据bean
 */


public class ShopStatusBean extends ResponseBean {

    public ShopJson store;

}
