/*
 * Walks the store directory in NsptActivity through a search, an area filter and a type filter,
 * then into one store. The screen sets a new ListAdapter for each reply, so reply() waits for the
 * adapter to differ from the one captured before the action, and names() reads the store names
 * from its StoreModel items. From the 李华农资店 row, the store-name text opens NsptDpInforActivity and
 * the row itself opens NsptDPActivity, whose goods list leads to NsptGoodsDetailActivity.
 * Collecting a goods item and following the store are each confirmed twice: on the button text and
 * on the server's fav and focus lists.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Model.StoreModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// Search the stores, filter them by area and type, open one (its goods, its information) and follow it;
// A goods row opens its page, which collects it.
@RunWith(RobolectricTestRunner.class)
public class NsptActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * A null adapter gives an empty list rather than an exception, because the condition is
     * checked on every pass.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((StoreModel) list.getAdapter().getItem(i)).getStorename());
        }
        return names;
    }

    /** Waits for the reply to the request just sent: the screen sets a new adapter for each reply. */
    private static List<String> reply(final ListView list, final ListAdapter before) throws Exception {
        // Passing null as before waits only for the first adapter. before must be captured ahead
        // of the action; if it were taken afterwards, a fast reply could already be in place and
        // the wait would never end.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
        return names(list);
    }

    @Test
    public void searchFilterOpenAndFollowAStore() throws Exception {
        String token = TestSupport.login("13950000001").getString("token");
        NsptActivity activity = Robolectric.setupActivity(NsptActivity.class);
        ListView list = activity.findViewById(R.id.nsytLV);
        List<String> shown = reply(list, null);
        assertTrue(shown.contains("李华农资店") && shown.contains("沈阳绿源肥业"));
        // More than one child means the rows were laid out, not just handed to the adapter.
        assertTrue(list.getChildCount() > 1);

        activity.findViewById(R.id.searchBtn).performClick();
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Nspt", searchIntent.getStringExtra("search"));
        // The search screen is built from the recorded intent, and its search button changes the
        // list of this activity, which is why list's adapter is captured just before the click.
        SearchNSPTActivity search = Robolectric.buildActivity(SearchNSPTActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.searchET)).setText("绿源");
        ListAdapter before = list.getAdapter();
        search.findViewById(R.id.searchBtn).performClick();
        shown = reply(list, before);
        assertTrue(shown.contains("沈阳绿源肥业") && !shown.contains("李华农资店"));

        // The area button opens the picker that StoreSteps.pickArea fills in; before is captured
        // between the two steps, before any pick can send a request.
        activity.findViewById(R.id.areaBtn).performClick();
        before = list.getAdapter();
        StoreSteps.pickArea(activity, "辽宁省", "大连市", "金州区");
        shown = reply(list, before);
        // The search for 绿源 had excluded 李华农资店, yet it is back after the area pick, so picking an
        // area replaces the search filter rather than adding to it.
        assertTrue(shown.contains("李华农资店") && !shown.contains("沈阳绿源肥业"));

        activity.findViewById(R.id.typeBtn).performClick();
        // The type menu is shown in a popup window, reached through the application shadow's
        // latest popup and then its menulist.
        final ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menulist);
        // The menu's two options load before one is picked; position 1 is the second option.
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 2);
        before = list.getAdapter();
        types.performItemClick(null, 1, 0);
        // The button label changes on the pick itself, while the list changes only when the reply
        // arrives.
        assertEquals("经销商", ((TextView) activity.findViewById(R.id.typeBtn)).getText().toString());
        shown = reply(list, before);
        // The store's position is looked up in the current reply, since the type filter can
        // reorder or drop rows.
        int row = shown.indexOf("李华农资店");
        assertTrue(row >= 0);

        // The store-name text has its own click target, separate from the row's item click used
        // next.
        list.getAdapter().getView(row, null, list).findViewById(R.id.storeTV).performClick();
        Intent infor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NsptDpInforActivity.class.getName(), infor.getComponent().getClassName());
        NsptDpInforActivity inforPage = Robolectric.buildActivity(NsptDpInforActivity.class, infor).setup().get();
        assertEquals("经营有机肥、生物农药。", ((TextView) inforPage.findViewById(R.id.desc_dpinfor_tv)).getText().toString());

        list.performItemClick(null, row, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NsptDPActivity.class.getName(), page.getComponent().getClassName());
        final NsptDPActivity store = Robolectric.buildActivity(NsptDPActivity.class, page).setup().get();
        final ListView goods = store.findViewById(R.id.goods_nsptdp_lv);
        // The store's goods load after its page is built, and two are expected.
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 2);

        // a goods row opens the goods page, where it is collected into the store-goods favourites
        goods.performItemClick(null, 0, 0);
        Intent goodsPage = shadowOf(store).getNextStartedActivity();
        assertEquals(NsptGoodsDetailActivity.class.getName(), goodsPage.getComponent().getClassName());
        NsptGoodsDetailActivity detail = Robolectric.buildActivity(NsptGoodsDetailActivity.class, goodsPage).setup().get();
        assertEquals("苦参碱", ((TextView) detail.findViewById(R.id.goods_name_tv)).getText().toString());
        final TextView collect = detail.findViewById(R.id.collect_btn);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        TestSupport.waitFor(() -> "取消收藏".equals(collect.getText().toString()));
        // Exactly one favourite with host 62 means the click stored the goods that was opened and
        // nothing else.
        JSONArray favs = TestSupport.call("fav/list", "POST", "favtype=8&limit=60", token)
                .getJSONObject("page").getJSONArray("list");
        assertEquals(1, favs.length());
        assertEquals("62", favs.getJSONObject(0).getString("host"));

        // The follow button is on the store page, which is still alive after the goods page was
        // opened from it.
        final TextView follow = store.findViewById(R.id.focus_nsptdp_btn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        TestSupport.waitFor(() -> "已关注".equals(follow.getText().toString()));
        // Likewise, exactly one followed entry with host 51 is expected after the tap.
        JSONArray focus = TestSupport.call("focus/list", "POST", "hosttype=8&page=1&limit=100", token)
                .getJSONObject("page").getJSONArray("list");
        assertEquals(1, focus.length());
        assertEquals("51", focus.getJSONObject(0).getString("host"));
    }
}
