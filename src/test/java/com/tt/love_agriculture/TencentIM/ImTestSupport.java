package com.tt.love_agriculture.TencentIM;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;

/** The IM sign-in that BaseActivity.getImSign does after login: im/usersig, then TIMManager.login as the user's id. */
public final class ImTestSupport {
    private ImTestSupport() {
    }

    public static String signIn(JSONObject loginReply) throws Exception {
        String id = loginReply.getJSONObject("data").getString("id");
        signInAs(id, TestSupport.call("im/usersig", "GET", null, loginReply.getString("token")).getString("sig"));
        return id;
    }

    /** Another user's device in the same in-memory IM (e.g. an expert answering). */
    public static void signInAs(String id, String sig) {
        TIMManager.getInstance().login(id, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
