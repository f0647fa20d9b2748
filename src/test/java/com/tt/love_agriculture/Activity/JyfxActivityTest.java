/*
 * Saves an experience post as one user, then, logged in as a second user, opens it from the list,
 * likes it and views its photos. The like is checked both on the page and through the server's
 * list as the second user. The photo viewer must open on the tapped photo and close when it is
 * tapped.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Adapter.MainAdapter;
import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


// Browse experience posts, read one, look at its photos and like it.
@RunWith(RobolectricTestRunner.class)
public class JyfxActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void readsAPostSeesItsPhotosAndLikesIt() throws Exception {
        // The post has typeid ES and two attachments, p1 and p2, which become the two photo pages
        // below.
        String poster = TestSupport.login("13920000010").getString("token");
        TestSupport.call("apparticle/save", "POST",
                "{\"content\":\"葡萄冬季埋土防寒\",\"typeid\":\"ES\",\"attachment\":\"p1,p2\"}", poster);
        // This second login comes last, and the like's server record is read with its token.
        String me = TestSupport.login("13920000011").getString("token");

        JyfxActivity activity = Robolectric.setupActivity(JyfxActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.jyfxLV);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The first item must be the post just saved.
        assertEquals("葡萄冬季埋土防寒", ((AppartcleModel) list.getAdapter().getItem(0)).getContent());
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        final ExShareDetailsActivity details = Robolectric.buildActivity(ExShareDetailsActivity.class, open).setup().get();
        assertEquals("葡萄冬季埋土防寒", ((TextView) details.findViewById(R.id.contentTV)).getText().toString());

        details.findViewById(R.id.dzImage).performClick();
        // The like count text is polled until it reads 1.
        TestSupport.waitFor(() -> ((TextView) details.findViewById(R.id.dzTimeTV)).getText().toString().equals("1"));
        JSONArray mine = TestSupport.call("apparticle/list", "POST", "typeid=ES&content=葡萄冬季埋土防寒", me)
                .getJSONObject("page").getJSONArray("list");
        // likeflag 1 marks the post as liked for the second user.
        assertEquals(1, mine.getJSONObject(0).getInt("likeflag"));

        details.findViewById(R.id.imageTwo).performClick();
        Intent photos = shadowOf(details).getNextStartedActivity();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, photos).setup().get();
        ViewPager pager = (ViewPager) photo.findViewById(R.id.vp);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the second image opens the pager at index 1.
        assertEquals(1, pager.getCurrentItem());
        ((MainAdapter) pager.getAdapter()).getItem(1).getView().performClick();
        // Idling the main looper runs what the tap posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.isFinishing());
    }
}
