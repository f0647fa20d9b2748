/*
 * Drives the post comment screen against the server. Each test first seeds data through
 * TestSupport.call with one user's token. It then logs in as a second user and reaches the post
 * the way a user would, by searching the Q&A list fragment and clicking its only row, which
 * openFromList does. Checks read both the screen's views and the server's replies: listed gives
 * the list row as seen by a given token, and comment/fetch gives the stored comments.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.ZXZXFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


// Open a post from the Q&A list, read its comments and write one; like and collect it, and undo.
@RunWith(RobolectricTestRunner.class)
public class ZxCommentActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /** Finds the post in the Q&A list by its text and opens it as a row click does. */
    private static ZxCommentActivity openFromList(String text) throws Exception {
        // A bare AppCompatActivity hosts the fragment, so the list can be shown without the rest
        // of the app's screens.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZXZXFragment fragment = ZXZXFragment.newInstance("");
        // commitNow attaches the fragment at once, so getView on the next line is already
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) fragment.getView().findViewById(R.id.zxzxLV);
        // The first load must finish before searching, or the count of 1 below could be met by a
        // partly filled list rather than by the search result.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        EditText search = (EditText) fragment.getView().findViewById(R.id.search_et);
        search.setText(text);
        // The Done editor action is what starts the search, as the keyboard's done key would.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search text must match exactly one post; if two posts share it the count stays above
        // 1 and this condition never holds.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicks position 0 with a null view and id 0, which is enough for the list's item click
        // listener.
        list.performItemClick(null, 0, 0);
        // Robolectric records the started Intent without launching the screen, so the screen is
        // built here from that same Intent, extras and all.
        Intent open = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ZxCommentActivity.class, open).setup().get();
    }

    /**
     * Returns the first row of page.list filtered by content; the token matters because rows carry
     * per-user fields such as likeflag and favflag.
     */
    private static JSONObject listed(String text, String token) throws Exception {
        return TestSupport.call("apparticle/list", "POST", "typeid=CS&content=" + text, token)
                .getJSONObject("page").getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void readsCommentsAndWritesOne() throws Exception {
        // login returns a JSON object whose token authorises the seeding calls below.
        String poster = TestSupport.login("13920000005").getString("token");
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"葡萄裂果\",\"typeid\":\"CS\"}", poster);
        // The id of the new post is read back through the list, since the save reply is not used.
        String host = listed("葡萄裂果", poster).getString("id");
        TestSupport.call("comment/save", "POST", "{\"content\":\"控水\",\"host\":\"" + host + "\",\"hosttype\":\"3\"}", poster);
        // A second login after seeding, so the screen is opened as a user other than the poster.
        TestSupport.login("13920000006");

        ZxCommentActivity post = openFromList("葡萄裂果");
        assertEquals("葡萄裂果", ((TextView) post.findViewById(R.id.contentTV)).getText().toString());
        final ListView comments = (ListView) post.findViewById(R.id.lv_zxcomment);
        // The adapter holds one row more than the stored comments: 2 here for one stored comment,
        // 3 after writing one, while comment/fetch then returns 2.
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);

        ((EditText) post.findViewById(R.id.et_zxcomment)).setText("多施钾肥");
        post.findViewById(R.id.tv_zxcomment_sure).performClick();
        TestSupport.waitFor(() -> comments.getAdapter().getCount() == 3);
        // The toast is awaited separately, because the new row can appear before the success toast
        // is shown.
        TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The fetch passes a null token, so the stored comments are read without any user.
        JSONArray stored = TestSupport.call("comment/fetch", "POST", "host=" + host, null)
                .getJSONObject("data").getJSONArray("list");
        assertEquals(2, stored.length());
        // Index 0 is the comment just written, so comment/fetch returns the newest comment first.
        assertEquals("多施钾肥", stored.getJSONObject(0).getString("content"));
    }

    @Test
    public void likesAndCollectsThenUndoes() throws Exception {
        // The post belongs to one user, and the likes and collects come from a second one.
        String poster = TestSupport.login("13920000007").getString("token");
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"黄瓜苗徒长\",\"typeid\":\"CS\"}", poster);
        // This token is used only for listed, so likeflag and favflag are read as this user sees
        // them.
        String me = TestSupport.login("13920000008").getString("token");

        final ZxCommentActivity post = openFromList("黄瓜苗徒长");
        final TextView likes = (TextView) post.findViewById(R.id.dzTimeTV);
        // scImage is read as a TextView: its own text carries the collect count next to the like
        // count in dzTimeTV.
        final TextView favs = (TextView) post.findViewById(R.id.scImage);
        post.findViewById(R.id.dzImage).performClick();
        post.findViewById(R.id.scImage).performClick();
        // Both taps are made before waiting, so the two requests may finish in either order; the
        // wait ends only when both counts read 1.
        TestSupport.waitFor(() -> likes.getText().toString().equals("1") && favs.getText().toString().equals("1"));
        JSONObject row = listed("黄瓜苗徒长", me);
        // likeflag and favflag are per-user marks, which is why the row is listed with the liker's
        // token.
        assertEquals(1, row.getInt("likeflag"));
        assertEquals(1, row.getInt("favflag"));

        // a comment in between keeps both buttons as they are
        ((EditText) post.findViewById(R.id.et_zxcomment)).setText("同问");
        post.findViewById(R.id.tv_zxcomment_sure).performClick();
        TestSupport.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on each button undoes it; after the comment above, the buttons must still
        // be in the liked and collected state for this to bring the counts to 0.
        post.findViewById(R.id.dzImage).performClick();
        post.findViewById(R.id.scImage).performClick();
        TestSupport.waitFor(() -> likes.getText().toString().equals("0") && favs.getText().toString().equals("0"));
        row = listed("黄瓜苗徒长", me);
        // likecnt and favcnt are totals across users, so 0 shows the server removed the like and
        // collect rather than only the screen resetting.
        assertEquals(0, row.getInt("likecnt"));
        assertEquals(0, row.getInt("favcnt"));
    }
}
