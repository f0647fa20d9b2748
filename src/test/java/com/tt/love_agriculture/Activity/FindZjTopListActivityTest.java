/*
 * Follows 李华 from the recommended ranking and checks both records of the follow: the ids stored
 * under focuslist in shared preferences and the server's focus list. It then unfollows from the
 * followed-experts screen through its confirmation dialog and checks that both records are empty
 * again.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Follow an expert from a ranking, then unfollow in the list of followed experts; the stored ids and the server follow.
@RunWith(RobolectricTestRunner.class)
public class FindZjTopListActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Posts a form body for hosttype 1, the first page and up to 100 entries, and returns the
     * page's list array.
     */
    private static JSONArray followed(String token) throws Exception {
        return TestSupport.call("focus/list", "POST", "hosttype=1&page=1&limit=100", token)
                .getJSONObject("page").getJSONArray("list");
    }

    @Test
    public void followThenUnfollow() throws Exception {
        String token = TestSupport.login("13911000025").getString("token");
        // The code extra chooses the ranking; the title is what the bar shows.
        Intent open = new Intent().putExtra("title", "推荐专家").putExtra("code", "recommend");
        FindZjTopListActivity top = Robolectric.buildActivity(FindZjTopListActivity.class, open).setup().get();
        ListView list = top.findViewById(R.id.zjLV);
        int row = ExpertSteps.reply(list, null).indexOf("李华");
        // A negative index would mean 李华 is not in the ranking.
        assertTrue(row >= 0);

        // The adapter builds a fresh row for that position, and its follow button is clicked
        // directly.
        list.getAdapter().getView(row, null, list).findViewById(R.id.gzTV).performClick();
        final SharedPreferences focus = top.getSharedPreferences("focuslist", Context.MODE_PRIVATE);
        // The stored list is a comma before each id, so one follow of expert 12 gives ",12".
        TestSupport.waitFor(() -> ",12".equals(focus.getString("list", "")));
        JSONArray server = followed(token);
        assertEquals(1, server.length());
        assertEquals("12", server.getJSONObject(0).getString("host"));

        final FollowExpertActivity mine = Robolectric.setupActivity(FollowExpertActivity.class);
        final ListView rows = mine.findViewById(R.id.zj_listview);
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        TextView name = rows.getAdapter().getView(0, null, rows).findViewById(R.id.zjNameTV);
        assertEquals("李华", name.getText().toString());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.zjGzBtn).performClick();
        // The unfollow asks for confirmation, and the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 0);
        // The key remains and holds an empty string, so the null default would fail this check.
        assertEquals("", focus.getString("list", null));
        assertEquals(0, followed(token).length());
    }
}
