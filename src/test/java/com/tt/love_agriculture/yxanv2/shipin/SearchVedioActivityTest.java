/*
 * Loads the video search screen against the test server and searches with one word. It checks that
 * the single hit opens its detail screen with the right id. No login is needed, only a running
 * server.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.SpTuiJianBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Searching videos by title lists the matching courses; a row opens the video.
@RunWith(RobolectricTestRunner.class)
public class SearchVedioActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void searchVideosByTitle() throws Exception {
        TestSupport.server();
        SearchVedioActivity activity = Robolectric.buildActivity(SearchVedioActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // The list must first show at least two videos, so a single result afterwards proves the
        // search narrowed it.
        TestSupport.waitFor(() -> list.getAdapter().getCount() >= 2);

        ((EditText) activity.findViewById(R.id.button2)).setText("番茄");
        // The search runs on the search_tv tap, after the text has been set.
        activity.findViewById(R.id.search_tv).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("温湿度调控", ((SpTuiJianBean) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipinDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the course's server id as the id extra.
        assertEquals("105", detail.getStringExtra("id"));
    }
}
