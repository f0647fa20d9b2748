/*
 * Drives the chain store tab of the mall home screen against the server. The test opens the tab,
 * waits for the full store list and checks that the search icon starts the store search. It then
 * opens the area menu and picks a province, a city and a district in turn with pick, each list
 * being filled only after the one above is picked. Finally it checks that the button shows the
 * district and that the store list narrows to the one store there.
 */
package com.tt.love_agriculture.Fragment;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.SearchActivity;
import com.tt.love_agriculture.Activity.YzscHomeActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The chain store tab lists every store and opens the store search; an area picked from province, city and district lists the stores there.
@RunWith(RobolectricTestRunner.class)
public class ChainShopFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void storesAreListedByPickedArea() throws Exception {
        // The server is set up before the screen is built, since the tab requests its stores as
        // soon as it is shown.
        TestSupport.server();
        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        // Tapping the radio button switches the home screen to the chain store tab, which also
        // sets the title checked below.
        home.findViewById(R.id.mYzspLSRb).performClick();
        assertEquals("连锁店", ((TextView) home.findViewById(R.id.title_tv)).getText().toString());
        final ListView shops = home.findViewById(R.id.chain_shop_lv);
        // The adapter is null until the first reply arrives, hence the null check before counting
        // the two stores.
        TestSupport.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 2);
        home.findViewById(R.id.search_iv).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The type extra "chainshop" tells the search screen which kind of item to search.
        assertEquals("chainshop", search.getStringExtra("type"));

        home.findViewById(R.id.area_btn).performClick();
        final ViewGroup liner = home.findViewById(R.id.liner);
        // The area button adds one menu view to liner; it holds three ListViews, for province,
        // city and district, in that order.
        TestSupport.waitFor(() -> liner.getChildCount() == 1);
        ViewGroup menu = (ViewGroup) liner.getChildAt(0);
        pick((ListView) menu.getChildAt(0), "辽宁省");
        pick((ListView) menu.getChildAt(1), "大连市");
        pick((ListView) menu.getChildAt(2), "金州区");

        assertEquals("金州区", ((TextView) home.findViewById(R.id.area_btn)).getText().toString());
        // Picking the district filters the stores: 2 before, 1 after.
        TestSupport.waitFor(() -> shops.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so its text can be read whether or not the
        // ListView has laid it out yet.
        View row = shops.getAdapter().getView(0, null, shops);
        assertEquals("大连金州店", ((TextView) row.findViewById(R.id.shop_title_tv)).getText().toString());
    }

    /** Waits for the list to show the name, then taps it. */
    private static void pick(final ListView list, final String name) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final variable;
        // -1 means not found yet.
        final int[] at = {-1};
        TestSupport.waitFor(() -> {
            // Every poll rescans the whole adapter, which may still be null or loading, and the
            // last matching position wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Clicks with a null view, enough for the list's item click listener that fills the next
        // list.
        list.performItemClick(null, at[0], at[0]);
    }
}
