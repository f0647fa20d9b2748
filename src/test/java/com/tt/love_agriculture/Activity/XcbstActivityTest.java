/*
 * Exercises the buy and sell listing screen: three vegetable supply listings are posted first,
 * then the screen's buttons, popups and search are driven in turn. Every server reply replaces the
 * list's adapter, so each step records the current adapter and waits for a different one before
 * checking names. One listing is then opened to check its dial intent, its page URL and HTML, and
 * the page's JavaScript bridge for calling and collecting.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Model.SsgyModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The buy and sell lists with the type, area and name filters; a listing opened, its poster dialled, collected.
@RunWith(RobolectricTestRunner.class)
public class XcbstActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Builds the bast/save body for a 供应 (supply) listing of type 蔬菜 at 2元/斤, with one fixed phone
     * number and an empty pic. Only the product name and the comma-joined area differ.
     */
    private static String listing(String name, String area) {
        return "{\"demandtype\":\"供应\",\"producttype\":\"蔬菜\",\"productname\":\"" + name + "\",\"price\":\"2元/斤\","
                + "\"phonenumber\":\"13930000001\",\"contact\":\"张\",\"address\":\"" + area + "\",\"pic\":\"\"}";
    }

    /**
     * Reads productname from each adapter item, which must be an SsgyModel.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SsgyModel) list.getAdapter().getItem(i)).productname);
        }
        return out;
    }

    /** Each reply sets a new adapter on the list. */
    private static void reloaded(final ListView list, final ListAdapter old) throws Exception {
        // Replies install a new adapter instead of refreshing the old one, so identity tells a
        // reply apart. Passing null waits only for the first adapter.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
    }

    @Test
    public void filtersListsThenOpensCallsAndCollects() throws Exception {
        String token = TestSupport.login("13930000001").getString("token");
        // Two listings are in 沈河区 and one is in 大连市, so the area filter can both keep and drop
        // rows.
        TestSupport.call("bast/save", "POST", listing("xcbst白菜", "辽宁省,沈阳市,沈河区"), token);
        TestSupport.call("bast/save", "POST", listing("xcbst菠菜", "辽宁省,沈阳市,沈河区"), token);
        TestSupport.call("bast/save", "POST", listing("xcbst萝卜", "辽宁省,大连市,金州区"), token);

        XcbstActivity activity = Robolectric.setupActivity(XcbstActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.xcbstLV);
        // The first list loaded holds 腐熟羊粪 and none of the supply listings just posted.
        reloaded(list, null);
        assertTrue(names(list).contains("腐熟羊粪"));
        assertFalse(names(list).contains("xcbst白菜"));

        View sell = activity.findViewById(R.id.sellBtn);
        // Checks the label next to the button, so the right tab is clicked.
        assertEquals("供应", ((TextView) ((ViewGroup) sell.getParent()).getChildAt(1)).getText().toString());
        sell.performClick();
        reloaded(list, list.getAdapter());
        // The supply tab shows all three new listings plus the existing 红富士苹果.
        assertTrue(names(list).containsAll(Arrays.asList("xcbst白菜", "xcbst菠菜", "xcbst萝卜", "红富士苹果")));

        activity.findViewById(R.id.typeBtn).performClick();
        // The adapter is captured after the popup opens but before the pick, because the pick is
        // what starts the reload.
        ListAdapter old = list.getAdapter();
        XcbstPicks.fromPopup("蔬菜");
        reloaded(list, old);
        assertTrue(names(list).contains("xcbst萝卜"));
        // Filtering by 蔬菜 drops the fruit listing.
        assertFalse(names(list).contains("红富士苹果"));

        activity.findViewById(R.id.areaBtn).performClick();
        old = list.getAdapter();
        XcbstPicks.fromAreaMenu(activity, "辽宁省", "沈阳市", "沈河区");
        reloaded(list, old);
        // The area button shows only the last level picked.
        assertEquals("沈河区", ((TextView) activity.findViewById(R.id.areaBtn)).getText().toString());
        assertTrue(names(list).contains("xcbst菠菜"));
        // The 沈河区 filter removes the 金州区 listing.
        assertFalse(names(list).contains("xcbst萝卜"));

        ((TextView) activity.findViewById(R.id.search_et)).setText("xcbst白菜");
        // Searching by the exact product name leaves that listing as the only row.
        activity.findViewById(R.id.search_btn_xcbst).performClick();
        reloaded(list, list.getAdapter());
        assertEquals(Arrays.asList("xcbst白菜"), names(list));

        // the row's call button dials the poster
        list.getAdapter().getView(0, null, list).findViewById(R.id.callBtn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling uses ACTION_DIAL with the listing's phone number.
        assertEquals("tel:13930000001", dial.getDataString());

        // the row opens the listing's page; the page's contact and collect go through the bridge
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(XcbstGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
        XcbstGoodsDetailActivity detail = Robolectric.buildActivity(XcbstGoodsDetailActivity.class, open).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // The listing's id comes from the serialized model in the intent, so the URL check uses
        // the row actually opened.
        String id = ((SsgyModel) open.getSerializableExtra("XcbstGoodsDetail")).id;
        // The page URL carries both the listing id and the login token.
        assertEquals(detail.getString(R.string.h5_url) + "goodsDetail3.html?id=" + id + "&token=" + token,
                shadowOf(web).getLastLoadedUrl());
        String html = YzscGoodsDetailActivityTest.fetch(shadowOf(web).getLastLoadedUrl());
        // Checks the listing's data on the page, together with the bridge calls and the collect
        // callback the page's script uses.
        for (String shown : new String[]{"xcbst白菜", "2元/斤", "辽宁省,沈阳市,沈河区", "张 13930000001",
                "yxan.OnContactHim()", "yxan.OnCollectGoods(", "function collectResult("}) {
            assertTrue(shown, html.contains(shown));
        }
        // "yxan" is the name the page's script uses for the bridge object.
        WebActivity.GoodsJsInterface page = (WebActivity.GoodsJsInterface) shadowOf(web).getJavascriptInterface("yxan");
        page.OnContactHim();
        // The bridge call posts its work, so the dial intent is polled for.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals("tel:13930000001", shadowOf(detail).getNextStartedActivity().getDataString());
        page.OnCollectGoods(true);
        // Collecting is confirmed on the server: the fav list must hold exactly one entry whose
        // host is this listing's id.
        TestSupport.waitFor(() -> {
            JSONArray favs = TestSupport.call("fav/list", "POST", "favtype=7&limit=60", token)
                    .getJSONObject("page").getJSONArray("list");
            return favs.length() == 1 && id.equals(favs.getJSONObject(0).getString("host"));
        });
    }
}
