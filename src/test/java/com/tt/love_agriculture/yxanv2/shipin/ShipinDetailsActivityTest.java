/*
 * Drives the video detail screen on a seeded course. The header row holds the title, the player
 * and the like, collect and share controls. Comments are added through a popup and listed below
 * the header. Each action is checked on screen first and then against the server. The second test
 * creates a video with no cover image, checks that the share popup still opens, and removes that
 * video afterwards.
 */
package com.tt.love_agriculture.yxanv2.shipin;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

// A video course plays through the player; like, collect and comment reach the server, and an empty comment is refused.
@RunWith(RobolectricTestRunner.class)
public class ShipinDetailsActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void watchLikeCollectAndComment() throws Exception {
        String token = TestSupport.login("13940000031").getString("token");
        // The id extra is the course the server calls at the end are checked against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipinDetailsActivity.class)
                .putExtra("id", "102").putExtra("exid", "11").putExtra("head", "")
                .putExtra("name", "张明").putExtra("level", "研究员").putExtra("good", "水果,小麦");
        ShipinDetailsActivity activity = Robolectric.buildActivity(ShipinDetailsActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // For position 0, HeaderViewListAdapter returns the header view itself, so the views found
        // in it belong to the live header.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        final TextView title = header.findViewById(R.id.detail_title);
        // The title is filled from the server reply, so its text marks the course as loaded.
        TestSupport.waitFor(() -> "冬季修剪".equals(title.getText().toString()));

        final JCVideoPlayerStandard player = header.findViewById(R.id.videoplayer);
        assertEquals("https://www.app.example/video/102.mp4", player.url);
        // Only reaching the preparing state is checked, not actual playback.
        player.startButton.performClick();
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {   // not on Wi-Fi: the player asks once before streaming
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSupport.waitFor(() -> player.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING);

        final TextView likes = header.findViewById(R.id.dianzan), favs = header.findViewById(R.id.shoucang);
        // A second tap on like takes the count back to zero, so like toggles.
        header.findViewById(R.id.dianzan_linear).performClick();
        TestSupport.waitFor(() -> "1".equals(likes.getText().toString()));
        header.findViewById(R.id.dianzan_linear).performClick();
        TestSupport.waitFor(() -> "0".equals(likes.getText().toString()));
        // Collect is tapped once, and its state is checked on the server at the end.
        header.findViewById(R.id.shoucang_linear).performClick();
        TestSupport.waitFor(() -> "1".equals(favs.getText().toString()));

        activity.findViewById(R.id.pinglun_btn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Confirming an empty comment only shows a toast.
        popup.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_discuss)).setText("冬剪讲得很清楚");
        popup.findViewById(R.id.tv_confirm).performClick();
        // Two rows means the header plus the one new comment.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // The first comment in the server's list for this course must be the one just posted.
        JSONArray comments = TestSupport.call("comment/fetch", "POST", "host=102&hosttype=2", token)
                .getJSONObject("data").getJSONArray("list");
        assertEquals("冬剪讲得很清楚", comments.getJSONObject(0).getString("content"));
        // Any favflag other than 0 shows the collect reached the server.
        assertNotEquals("0", TestSupport.call("avcourse/info/102", "GET", null, token)
                .getJSONArray("data").getJSONObject(0).getString("favflag"));
    }

    @Test
    public void shareACourseWithoutCover() throws Exception {
        JSONObject login = TestSupport.login("13940000131");
        String token = login.getString("token"), me = login.getJSONObject("data").getString("id");
        // The cover image is left empty. The JSON is concatenated, so the id and title must hold
        // no quote.
        TestSupport.call("avcourse/save", "POST", "{\"typeid\":\"V\",\"userid\":\"" + me + "\",\"title\":\"无封面\",\"content\":\"\","
                + "\"img\":\"\",\"playurl\":\"https://www.app.example/video/131.mp4\"}", token);
        String id = TestSupport.call("avcourse/list", "POST", "typeid=V&userid=" + me, token)
                .getJSONArray("data").getJSONObject(0).getString("id");
        // try and finally remove the seeded video even when an assertion fails.
        try {
            ShipinDetailsActivity activity = Robolectric.buildActivity(ShipinDetailsActivity.class,
                    new Intent().putExtra("id", id).putExtra("exid", "").putExtra("head", "")).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
            final TextView title = header.findViewById(R.id.detail_title);
            TestSupport.waitFor(() -> "无封面".equals(title.getText().toString()));

            // Sharing opens a popup. The check is that it builds without a cover and still offers
            // sharePYImage.
            header.findViewById(R.id.fenxiang_linear).performClick();
            assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sharePYImage));
        } finally {
            TestSupport.call("avcourse/delete/" + id, "GET", null, token);   // the video lists of other tests stay as seeded
        }
    }
}
