/*
 * Reviews a received order's goods. The review screen is opened from the evaluate button on the
 * data user's row in the received tab. The test checks the layout and labels of its three rating
 * bars, then picks and uploads a photo and commits the review. Finally it fetches the stored
 * comment from the server and compares its score and attachment with what was entered and
 * uploaded.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.openOrders;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.row;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.rows;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

// Review purchased goods with a rating and a photo.
@RunWith(RobolectricTestRunner.class)
public class YzscEvaluateActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void reviewWithRatingAndPhoto() throws Exception {
        // only the data's orders were ever received
        TestSupport.login("13800000001");
        // Tab index 4 is the received tab, whose fragment lists status "3".
        YzscMyOrderActivity orders = openOrders(4);
        LinearLayout received = rows(orders, "3");
        waitFor(() -> row(received, "五常大米") != null);
        row(received, "五常大米").findViewById(R.id.evaluate_btn).performClick();
        Intent started = shadowOf(orders).getNextStartedActivity();
        YzscEvaluateActivity activity = Robolectric.buildActivity(YzscEvaluateActivity.class, started).setup().get();

        String[] words = {"描述相符", "物流服务", "服务态度"};
        int[] bars = {R.id.decribe_score_rb, R.id.logistics_score_rb, R.id.attitude_score_rb};
        for (int i = 0; i < 3; i++) {
            RatingBar bar = activity.findViewById(bars[i]);
            assertEquals(5, bar.getNumStars());
            // A positive width shows the bar was laid out, and a right edge within the window's
            // width shows it is not cut off.
            assertTrue(bar.getWidth() > 0 && bar.getRight() <= activity.getWindow().getDecorView().getWidth());
            // Each label is expected to be the first child of its bar's parent row.
            assertEquals(words[i], ((TextView) ((ViewGroup) bar.getParent()).getChildAt(0)).getText().toString());
        }

        GridView grid = activity.findViewById(R.id.gridView);
        // Clicking the first cell starts a picker for a result, and its intent is reused below to
        // deliver the chosen file.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "rice.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // picMap is read through reflection; it maps the local file path to the value the upload
        // returned, so a single entry means the upload has finished.
        Map<String, String> uploaded = ReflectionHelpers.getField(activity, "picMap");
        waitFor(() -> uploaded.size() == 1);

        ((EditText) activity.findViewById(R.id.evaluate_et)).setText("米粒饱满，煮饭很香");
        activity.findViewById(R.id.hp_rd).performClick();
        ((RatingBar) activity.findViewById(R.id.decribe_score_rb)).setRating(5);
        ((RatingBar) activity.findViewById(R.id.logistics_score_rb)).setRating(4);
        ((RatingBar) activity.findViewById(R.id.attitude_score_rb)).setRating(3);
        activity.findViewById(R.id.commit_evaluate_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // Fetched without a token for goods 71 with a limit of 100, so the new comment falls
        // within the page.
        JSONArray comments = TestSupport.call("comment/fetch", "POST", "host=71&hosttype=0&limit=100", null)
                .getJSONObject("data").getJSONArray("list");
        JSONObject mine = null;
        // The last matching comment wins; if none matches, mine stays null and the following
        // getString fails the test.
        for (int i = 0; i < comments.length(); i++) {
            if ("米粒饱满，煮饭很香".equals(comments.getJSONObject(i).getString("content"))) {
                mine = comments.getJSONObject(i);
            }
        }
        // The score holds a leading 0 followed by the describe, logistics and attitude ratings as
        // floats, so 5, 4 and 3 become 5.0,4.0,3.0.
        assertEquals("0,5.0,4.0,3.0", mine.getString("score"));
        assertEquals(uploaded.get(photo.getAbsolutePath()), mine.getString("attachment"));
        assertTrue(mine.getString("attachment").length() > 0);
    }
}
