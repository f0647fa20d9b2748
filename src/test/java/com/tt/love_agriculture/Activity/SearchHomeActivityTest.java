/*
 * Tests the home search. The expert list first shows 张明 and 李华, a name typed with spaces around it
 * narrows the list to that expert, and the row opens the expert's profile. Pressing the row's
 * follow button must then record the follow on the server. ExpertSteps.reply returns the names the
 * list shows after a reply; it is passed null on first load and the adapter held before a search
 * afterwards.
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

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

// Find an expert by name from the home page's search.
@RunWith(RobolectricTestRunner.class)
public class SearchHomeActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void searchByNameAndOpenTheExpert() throws Exception {
        TestSupport.server();
        SearchHomeActivity activity = Robolectric.setupActivity(SearchHomeActivity.class);
        ListView list = activity.findViewById(R.id.zjLV);
        assertTrue(ExpertSteps.reply(list, null).containsAll(Arrays.asList("张明", "李华")));

        ((EditText) activity.findViewById(R.id.searchET)).setText(" 李华 ");
        ListAdapter before = list.getAdapter();
        activity.findViewById(R.id.searchBtn).performClick();
        assertEquals(Collections.singletonList("李华"), ExpertSteps.reply(list, before));

        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindZJPersonalActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the expert's id as a string extra, "12" for 李华.
        assertEquals("12", profile.getStringExtra("id"));

        // following 李华 (12) while the stored ids hold 120, whose start only looks like 12
        String token = TestSupport.login("13911000031").getString("token");
        // commit() writes the preference synchronously, so the follow tap below already sees "120"
        // as the stored list.
        activity.getSharedPreferences("focuslist", 0).edit().putString("list", "120").commit();
        list.getAdapter().getView(0, null, list).findViewById(R.id.gzTV).performClick();
        // The follow request answers asynchronously, so the server's hosttype=1 follow list is
        // polled until it holds one entry. That entry must be host 12, showing the tap was not
        // skipped as an existing follow.
        TestSupport.waitFor(() -> TestSupport.call("focus/list", "POST", "hosttype=1", token)
                .getJSONObject("page").getJSONArray("list").length() == 1);
        assertEquals("12", TestSupport.call("focus/list", "POST", "hosttype=1", token)
                .getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("host"));
    }
}
