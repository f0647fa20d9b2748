package com.tt.love_agriculture.callback;

/**
 * 商品详情中的操作监听
 *
 */
public interface GoodsOperateListener {

	/**
	 * 收藏
	 *
	 */
	void OnCollectGoods(boolean addOrRemove);

	/**
	 * 联系商家
	 *
	 */
	void OnContactHim();

	/**
	 * 加入购物车
	 *
	 */
	void OnAddShopCart(String id, String name, String price, String count, String spec, String img, String shopid);

	/**
	 * 购买
	 *
	 */
	void OnPurchase(String id, String name, String price, String count, String spec, String img, String shopid);

    /**
     * 注释： 全部评价的回调
     */
    void OnAllEvaluate();
}
