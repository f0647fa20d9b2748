/*
 * Holds one lazily created IWXAPI, registered under the wx_app_id string resource. shareUrl wraps
 * a web page with its title, description and optional thumbnail, picks the scene, and returns
 * whether sendReq accepted the request.
 */
package com.tt.love_agriculture.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tt.love_agriculture.R;

/**
 * 微信分享：把一个网页链接分享给微信好友（scene 0）或朋友圈（scene 1）。
 * 没有安装微信时 sendReq 返回 false。
 */
public class WeChatShareUtil {

    /**
     * Process-wide instance built by the first getInstance call; the synchronized method keeps two
     * threads from both building it.
     */
    private static WeChatShareUtil weChatShareUtil;
    private IWXAPI api;

    private WeChatShareUtil(Context context) {
        String appId = context.getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WeChatShareUtil getInstance(Context context) {
        if (weChatShareUtil == null) {
            // Only the application context is kept, so the singleton does not hold on to the
            // Activity that first asked for it.
            weChatShareUtil = new WeChatShareUtil(context.getApplicationContext());
        }
        return weChatShareUtil;
    }

    /**
     * 分享网页；scene 0 = WXSceneSession（好友），1 = WXSceneTimeline（朋友圈）。返回 sendReq 的结果。
     */
    public boolean shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh transaction string per request, built from the current time, lets a response be
        // matched to its request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 selects the timeline; 0 and every other value fall back to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
