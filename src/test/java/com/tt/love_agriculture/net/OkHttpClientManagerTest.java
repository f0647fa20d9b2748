package com.tt.love_agriculture.net;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.AddrBean;
import com.tt.love_agriculture.bean.AddrListBean;
import com.tt.love_agriculture.bean.ResponseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

// Shared layer 2: the network helper's round trip through the server stand-in, with the stored token.
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientManagerTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Object[] result = new Object[1];

    private Object await() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        Object r = result[0];
        result[0] = null;
        return r;
    }

    @Test
    public void savedRecordComesBackInItsBeanWithTheStoredToken() throws Exception {
        String base = TestSupport.base();
        TestSupport.login("13900000101");
        AddrBean addr = new AddrBean();
        addr.contacts = "张三";
        addr.mobile = "13900000101";
        addr.detailaddress = "和平路1号";
        OkHttpClientManager.postAsyn(base + "useraddress/save", context, new Gson().toJson(addr), new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(ResponseBean response) {
                result[0] = response;
            }
        });
        assertEquals(200, ((ResponseBean) await()).code);
        OkHttpClientManager.postAsyn(base + "useraddress/list", context, new HashMap<String, String>(), new OkHttpClientManager.ResultCallback<AddrListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(AddrListBean response) {
                result[0] = response;
            }
        });
        AddrListBean list = (AddrListBean) await();
        assertEquals(1, list.page.list.size());
        assertEquals("和平路1号", list.page.list.get(0).detailaddress);

        context.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit().putString("token", "wrong").commit();
        OkHttpClientManager.getAsyn(base + "goldcoin/count", context, new OkHttpClientManager.ResultCallback<ResponseBean>() {
            @Override
            public void onError(Request request, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(ResponseBean response) {
                result[0] = response;
            }
        });
        assertEquals(204, ((ResponseBean) await()).code);
    }

    @Test
    public void uploadComesBackUnderFiles() throws Exception {
        String base = TestSupport.base();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", "1")
                .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build();
        String reply = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(base + "uploadfile").post(body).build())
                .execute().body().string();
        String uuid = new JSONObject(reply).getString("uuid");
        OkHttpClientManager.getAsyn(base + "files/" + uuid, context, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                result[0] = e;
            }

            @Override
            public void onResponse(String response) {
                result[0] = response;
            }
        });
        assertEquals(3, ((String) await()).length());
    }
}
