/*
 * Callback contract for the buttons on an order: each of its six methods receives the
 * GoodsOrderBean and an int where, and the implementer decides what each action does.
 */
package com.tt.love_agriculture;

import com.tt.love_agriculture.bean.GoodsOrderBean;

/**
 * 订单按钮点击监听
 */
public interface OrderBtnClickListener {
    void OnDelOrder(GoodsOrderBean temp, int where);

    void OnCancelOrder(GoodsOrderBean temp, int where);

    void OnConfirmRecvOrder(GoodsOrderBean temp, int where);

    void OnInquireLogiOrder(GoodsOrderBean temp, int where);

    void OnWaitPay(GoodsOrderBean temp, int where);

    void OnEvaluteOrder(GoodsOrderBean temp, int where);
}
