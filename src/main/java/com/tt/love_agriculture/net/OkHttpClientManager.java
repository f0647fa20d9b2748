/*
 * Sends every request asynchronously through one shared OkHttpClient. getAsyn and the two postAsyn
 * forms build a Request carrying the stored token header, then deliverResult enqueues it. On a 2xx
 * reply the body is returned as is when the callback's type argument is String, or else parsed
 * with Gson into that type. A non-2xx status, an I/O error or a parse exception goes to onError
 * instead. Both outcomes are posted to the main looper, so callbacks may touch views.
 */
package com.tt.love_agriculture.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.tt.love_agriculture.Util.ToastUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求工具：GET、表单 POST、字符串 POST。每个请求都带上登录时保存的 token 头，
 * 返回体用 Gson 解析成回调的泛型类型（String 原样返回），回调在主线程执行。
 */
public class OkHttpClientManager {

    /**
     * Content type of the string POST; the body is sent unchanged, so the caller must pass valid
     * JSON text.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * One client for every call, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final Gson mGson = new Gson();
    private static final DisplayImageDelegate mDisplayImageDelegate = new DisplayImageDelegate();

    /**
     * GET 请求
     */
    public static void getAsyn(String url, Context context, ResultCallback<?> callback) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", getToken(context))
                .build();
        deliverResult(request, callback);
    }

    /**
     * 表单 POST 请求
     */
    public static void postAsyn(String url, Context context, Map<String, String> params, ResultCallback<?> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each map entry becomes one form field in the map's iteration order, so a HashMap sends
        // its fields in no fixed order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        post(url, context, builder.build(), callback);
    }

    /**
     * 字符串 POST 请求（JSON）
     */
    public static void postAsyn(String url, Context context, String bodyStr, ResultCallback<?> callback) {
        post(url, context, RequestBody.create(JSON, bodyStr), callback);
    }

    /**
     * 请求失败的处理：关闭对话框，提示信息
     */
    public static void doFail(Dialog dialog, String msg, String code, Context context) {
        // The dialog may be null or already closed, and both cases are skipped, so any error path
        // can call this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtil.showToast(context, msg);
    }

    public static DisplayImageDelegate getDisplayImageDelegate() {
        return mDisplayImageDelegate;
    }

    private static void post(String url, Context context, RequestBody body, ResultCallback<?> callback) {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", getToken(context))
                .post(body)
                .build();
        deliverResult(request, callback);
    }

    // 登录时保存在 usrInfo 中的 token，未登录为空字符串
    private static String getToken(Context context) {
        return context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("token", "");
    }

    private static void deliverResult(final Request request, final ResultCallback<?> callback) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sendFailCallback(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The body is closed before throwing so the connection is released even
                        // though its content is never read.
                        response.body().close();
                        // Thrown into the catch below, so a 404 reply reaches onError as an
                        // IOException with the message "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory and closes it, so it can be called
                    // only once per response.
                    String body = response.body().string();
                    Object result;
                    // An identity check against String.class: only a ResultCallback<String> skips
                    // Gson and receives the raw text.
                    if (callback.mType == String.class) {
                        result = body;
                    } else {
                        // Malformed JSON throws here and is caught below; an empty body or a
                        // literal null makes Gson return null, which is passed on to onResponse.
                        result = mGson.fromJson(body, callback.mType);
                    }
                    sendSuccessCallback(result, callback);
                } catch (Exception e) {
                    // Catching Exception also routes Gson parse failures to onError, together with
                    // the request taken from the response.
                    sendFailCallback(response.request(), e, callback);
                }
            }
        });
    }

    private static void sendFailCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        // OkHttp runs its callbacks on a worker thread; posting to the main looper lets onError
        // update the UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    private static void sendSuccessCallback(final Object result, final ResultCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // The unchecked cast holds because result was decoded into this same callback's mType.
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ((ResultCallback<Object>) callback).onResponse(result);
            }
        });
    }

    /**
     * 请求结果回调，T 为返回体解析成的类型
     */
    public static abstract class ResultCallback<T> {
        /**
         * Set once in the constructor and read by deliverResult to choose between the raw text and
         * a Gson parse.
         */
        Type mType;

        public ResultCallback() {
            // Reads T from the subclass declaration, so new ResultCallback<ZxzxBean>() {...} gives
            // ZxzxBean. A subclass is required: if the superclass is not parameterized, the cast
            // throws ClassCastException.
            Type superclass = getClass().getGenericSuperclass();
            mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * 图片加载
     */
    public static class DisplayImageDelegate {
        public void displayImage(ImageView view, String url, Activity activity) {
            // Glide ties the load to the activity's lifecycle and replaces any earlier load into
            // the same view.
            Glide.with(activity).load(url).into(view);
        }
    }
}
