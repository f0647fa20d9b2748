/*
 * Queries a parcel's tracking history from the tracking service. It builds the JSON request from
 * the carrier code and waybill number, signs it with the app key and posts it as a form to the URL
 * in the kdniao_url string resource. The raw JSON reply goes to the listener. The call runs
 * asynchronously on OkHttp's thread, so the listener must switch threads before touching views.
 */
package com.tt.love_agriculture.Util;

import android.content.Context;
import android.util.Base64;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.callback.OrderTrackListener;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 快递鸟物流轨迹即时查询（RequestType 1002）：按快递公司编码和运单号查询，
 * 应答的 JSON 原样交给监听器（在子线程中回调）。
 */
public class KdniaoTrackQueryAPI {

    private static final String EBusinessID = "YOUR_KDNIAO_EBUSINESS_ID";
    private static final String AppKey = "YOUR_KDNIAO_APP_KEY";

    private final OkHttpClient client = new OkHttpClient();

    public void getOrderTracesByJson(Context context, String expCode, String expNo, final OrderTrackListener listener) {
        String requestData = "{\"OrderCode\":\"\",\"ShipperCode\":\"" + expCode + "\",\"LogisticCode\":\"" + expNo + "\"}";
        // 签名：Base64(MD5(请求内容 + AppKey) 的32位小写十六进制)
        String dataSign = Base64.encodeToString(md5(requestData + AppKey).getBytes(), Base64.NO_WRAP);

        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("RequestData", requestData);
        params.add("EBusinessID", EBusinessID);
        params.add("RequestType", "1002");
        params.add("DataSign", dataSign);
        params.add("DataType", "2");
        Request request = new Request.Builder()
                .url(context.getString(R.string.kdniao_url))
                .post(params.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // 按快递鸟应答的格式给出失败原因
                listener.onOrderReturn("{\"Success\":false,\"Reason\":\"物流查询失败\",\"Traces\":[]}");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read fully on the callback thread; if string() throws an
                // IOException, it propagates out of the callback and the listener is not called.
                listener.onOrderReturn(response.body().string());
            }
        });
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes. %032x pads with leading zeros
     * because BigInteger drops leading zero bytes; a digest whose first byte is 0x0a still gives
     * 32 characters. The caller Base64-encodes the ASCII bytes of this hex string, not the raw
     * digest.
     */
    private static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this path is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
