/*
 * Paging counters and favorited goods list, nested as the page of ShopGoodsPageEntity.
 */
package com.tt.love_agriculture.bean;

import java.util.List;

//收藏商品列表bean
public class ShopGoodsListEntity extends ResponseBean {

    public int currPage;
    public int pageSize;
    public int totalCount;
    public int totalPage;
    public List<ShopGoodsEntity> list;
}
