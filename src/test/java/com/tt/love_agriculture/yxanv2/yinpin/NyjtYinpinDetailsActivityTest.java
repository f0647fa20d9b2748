/*
 * Both tests log in a new phone and open course 106 through an intent that carries the page URL
 * and the id. share() then waits for the header's share count, records it in before, opens the
 * share sheet and taps its first target. shareCourseToWeChat swaps WeChatShareUtil's api field for
 * a proxy whose sendReq returns true, and expects the count on screen and the server's sharecnt to
 * rise by one. shareWithoutWeChatIsNotCounted keeps the real api, and expects no request in flight
 * and an unchanged sharecnt.
 */
package com.tt.love_agriculture.yxanv2.yinpin;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.wxapi.WeChatShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

// Sharing a course to WeChat records the share on the server once WeChat took it; a share that WeChat did not take is not counted.
@RunWith(RobolectricTestRunner.class)
public class NyjtYinpinDetailsActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    /**
     * These four fields are set by share() and read by each test afterwards, so share() must run
     * before any assertion that uses them.
     */
    private String token;
    private NyjtYinpinDetailsActivity activity;
    private TextView shares;
    private int before;

    /** Opens course 106 as its list does, waits for its share count and taps the first share target. */
    private void share() throws Exception {
        token = TestSupport.login("13940000017").getString("token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NyjtYinpinDetailsActivity.class)
                .putExtra("YinpPinDetail", "https://www.app.example/LovepeasantsH5/webroot/yinpinDetail.html?id=106&token=" + token)
                .putExtra("id", "106");
        activity = Robolectric.buildActivity(NyjtYinpinDetailsActivity.class, intent).setup().get();
        // The share count and the share button live in the list's header view, reached through the
        // HeaderViewListAdapter at position 0.
        ListView page = activity.findViewById(R.id.listView);
        View header = ((HeaderViewListAdapter) page.getAdapter()).getView(0, null, page);
        shares = header.findViewById(R.id.share);
        final OkHttpClient client = ReflectionHelpers.getField(activity, "mOkHttpClient");
        // The text must be all digits before Integer.parseInt reads it at 370, or that call would
        // throw. No running calls means the activity's loading requests are done, so before holds
        // the settled count.
        TestSupport.waitFor(() -> shares.getText().toString().matches("\\d+") && client.dispatcher().runningCallsCount() == 0);
        before = Integer.parseInt(shares.getText().toString());

        header.findViewById(R.id.fenxiang_linear).performClick();
        // Tapping the share row opens a popup window, and the sharePYImage target is looked up in
        // that window's content view.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.sharePYImage).performClick();
    }

    @Test
    public void shareCourseToWeChat() throws Exception {
        WeChatShareUtil util = WeChatShareUtil.getInstance(RuntimeEnvironment.getApplication());
        // The current api is kept so that the finally block can put it back, even if share()
        // throws.
        IWXAPI none = ReflectionHelpers.getField(util, "api");
        // WeChat is not installed here: a stand-in of the WeChat app takes the request.
        ReflectionHelpers.setField(util, "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> "sendReq".equals(method.getName()) ? Boolean.TRUE : null));
        // Inside the try, the proxy answers sendReq with TRUE and every other method with null, as
        // if WeChat had accepted the request.
        try {
            share();
        } finally {
            ReflectionHelpers.setField(util, "api", none);
        }
        // The header must show one more than before, so a count of 7 must become "8".
        TestSupport.waitFor(() -> String.valueOf(before + 1).equals(shares.getText().toString()));
        // The same count is read back from the server's course info, so the share must also have
        // been stored there.
        assertEquals(before + 1, TestSupport.call("avcourse/info/106", "GET", null, token)
                .getJSONArray("data").getJSONObject(0).getInt("sharecnt"));
    }

    @Test
    public void shareWithoutWeChatIsNotCounted() throws Exception {
        share();
        OkHttpClient client = ReflectionHelpers.getField(activity, "mOkHttpClient");
        // Zero running and zero queued calls on the activity's client means the tap started no
        // request to record the share.
        assertEquals(0, client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount());
        assertEquals(before, TestSupport.call("avcourse/info/106", "GET", null, token)
                .getJSONArray("data").getJSONObject(0).getInt("sharecnt"));
    }
}
