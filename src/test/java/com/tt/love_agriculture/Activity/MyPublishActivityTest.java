/*
 * Saves two listings through bast/save for a new user, then checks MyPublishActivity. Its list
 * must show both; clicking the first opens XcbstGoodsDetailActivity, whose WebView loads a URL
 * carrying that listing's id; and the first row's button deletes it. Afterwards the adapter and
 * the server's bast/list each hold only xcbst玉米. So the deleted first row was xcbst小麦, the later
 * of the two saves, which means the list puts the newest listing first.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.tt.love_agriculture.Adapter.MyPublishAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// My listings; one opens its page; deleting one removes it from the list and the board.
@RunWith(RobolectricTestRunner.class)
public class MyPublishActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void deletingListingRemovesIt() throws Exception {
        JSONObject login = TestSupport.login("13930000003");
        String token = login.getString("token");
        for (String name : new String[]{"xcbst玉米", "xcbst小麦"}) {
            TestSupport.call("bast/save", "POST", "{\"demandtype\":\"需求\",\"producttype\":\"粮食\",\"productname\":\""
                    + name + "\",\"price\":\"1元/斤\",\"pic\":\"\"}", token);
        }
        MyPublishActivity activity = Robolectric.setupActivity(MyPublishActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.publish_listview);
        // The adapter is set only once the reply arrives, so the wait checks for null before
        // counting.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Only the recorded intent exists, so the detail activity is built from it to load its
        // page.
        XcbstGoodsDetailActivity detail = Robolectric.buildActivity(XcbstGoodsDetailActivity.class, open).setup().get();
        String first = ((MyPublishAdapter) list.getAdapter()).getList().get(0).id;
        // The id is read from the adapter's first item rather than assumed, because the screen
        // decides the order.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl().contains("id=" + first));

        // getView builds a fresh row for position 0, and its button is clicked directly, so no
        // layout pass is needed.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        // The success toast marks the end of the delete; the adapter count is checked only after
        // it appears.
        TestSupport.waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("xcbst玉米", ((MyPublishAdapter) list.getAdapter()).getList().get(0).productname);
        JSONArray mine = TestSupport.call("bast/list", "POST", "createuser=" + login.getJSONObject("data").getString("id"),
                token).getJSONObject("data").getJSONArray("list");
        assertEquals(1, mine.length());
        assertEquals("xcbst玉米", mine.getJSONObject(0).getString("productname"));
    }
}
