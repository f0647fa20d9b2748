/*
 * Receives the intent WeChat sends back and lets the SDK parse it and call onResp. A pay response
 * has its errCode rebroadcast under the action com.tt.love_agriculture.WXpay with the extra
 * payCode. The activity then finishes whatever the response type was.
 */
package com.tt.love_agriculture.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信 App 付款后打开这个页面，把支付结果的 errCode（0 = 支付成功）作为 "payCode"
 * 广播给我的订单（YzscMyOrderFragment.WxPayReceiver），然后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent reads the intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.tt.love_agriculture.WXpay");
            // errCode is passed on unchanged; the receiver decides what each value means.
            intent.putExtra("payCode", resp.errCode);
            sendBroadcast(intent);
        }
        // Finishing for every response type keeps this screen from staying open.
        finish();
    }
}
