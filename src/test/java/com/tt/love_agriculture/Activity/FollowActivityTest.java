/*
 * Seeds one followed expert (host 11, hosttype 1) and one followed store (host 51, hosttype 8)
 * through the server, then walks from the 我的关注 menu into each list. The expert row must open that
 * expert's profile with id and model extras. The store list must still show one row after loading
 * more, and that row opens the store page with its name, address and followed state. Each screen
 * is built from the intent the previous one started.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The experts and the stores I follow, and opening each.
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Takes any Activity, since it is used on four different screens.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void followedExpertsAndStores() throws Exception {
        String token = TestSupport.login("13911000028").getString("token");
        // Both follows are saved with liketype 0 as JSON bodies under the login token.
        TestSupport.call("focus/save", "POST", "{\"host\":\"11\",\"hosttype\":\"1\",\"liketype\":\"0\"}", token);
        TestSupport.call("focus/save", "POST", "{\"host\":\"51\",\"hosttype\":\"8\",\"liketype\":\"0\"}", token);
        FollowActivity follow = Robolectric.setupActivity(FollowActivity.class);
        assertEquals("我的关注", text(follow, R.id.title_tv));

        follow.findViewById(R.id.expert_rl).performClick();
        FollowExpertActivity experts = Robolectric.buildActivity(FollowExpertActivity.class,
                shadowOf(follow).getNextStartedActivity()).setup().get();
        assertEquals("关注的专家", text(experts, R.id.title_tv));
        final ListView expertRows = experts.findViewById(R.id.zj_listview);
        // The count is waited for before the row is clicked.
        TestSupport.waitFor(() -> expertRows.getAdapter().getCount() == 1);
        expertRows.performItemClick(null, 0, 0);
        Intent profile = shadowOf(experts).getNextStartedActivity();
        assertEquals(FindZJPersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("11", profile.getStringExtra("id"));
        assertEquals("张明", ((ZJModel) profile.getSerializableExtra("zjModel")).getRealname());

        follow.findViewById(R.id.shop_rl).performClick();
        FollowShopActivity shops = Robolectric.buildActivity(FollowShopActivity.class,
                shadowOf(follow).getNextStartedActivity()).setup().get();
        assertEquals("关注的店铺", text(shops, R.id.title_tv));
        // The store screen reuses the zj_listview id for its rows.
        final ListView shopRows = shops.findViewById(R.id.zj_listview);
        TestSupport.waitFor(() -> shopRows.getAdapter().getCount() == 1);
        // loading more asks for the next page, which is empty, so the one store still shows once
        shops.onLoadmore(null);
        // Advancing the main looper by one second lets the work posted to it by the load-more call
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The server is polled until quietFor(300) holds, and only then is the count read.
        TestSupport.waitFor(() -> TestSupport.server().quietFor(300));
        // A second copy of the store would make this 2.
        assertEquals(1, shopRows.getAdapter().getCount());
        TextView desc = shopRows.getAdapter().getView(0, null, shopRows).findViewById(R.id.shop_desc_tv);
        assertEquals("经营有机肥、生物农药。", desc.getText().toString());
        shopRows.performItemClick(null, 0, 0);
        Intent storeIntent = shadowOf(shops).getNextStartedActivity();
        assertEquals(NsptDPActivity.class.getName(), storeIntent.getComponent().getClassName());
        NsptDPActivity store = Robolectric.buildActivity(NsptDPActivity.class, storeIntent).setup().get();
        assertEquals("李华", text(store, R.id.name_nsptdp_tv));
        // The address joins province, city and district with commas and adds the street without
        // one.
        assertEquals("辽宁省,大连市,金州区金州新区站前街8号", text(store, R.id.address_nsptdp_tv));
        // 已关注 shows because the store was followed above.
        assertEquals("已关注", text(store, R.id.focus_nsptdp_btn));
    }
}
