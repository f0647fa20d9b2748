/*
 * Favorites response nesting a ShopGoodsListEntity, so code and msg exist at both levels.
 */
package com.tt.love_agriculture.bean;

//收藏商品page bean
public class ShopGoodsPageEntity extends ResponseBean {

    public ShopGoodsListEntity page;

}
