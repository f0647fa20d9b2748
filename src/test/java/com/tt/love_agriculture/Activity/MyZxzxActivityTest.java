/*
 * Uses a new user who asks one CS-type question and comments on the item with host 21. The test
 * then checks the two lists of MyZxzxActivity. The joined list must show item 21. The asked list,
 * reached by tapping its tab, must show the question and open ZxCommentActivity with its content.
 * The add icon must open AddZxzxActivity, which is built from the recorded intent to confirm that
 * its form has the description field.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.ParticipateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


// My consultations, the ones I joined and the ones I asked; the add button opens the question form.
@RunWith(RobolectricTestRunner.class)
public class MyZxzxActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void showsJoinedAndAskedConsultations() throws Exception {
        String token = TestSupport.login("13920000009").getString("token");
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"草莓白粉病\",\"typeid\":\"CS\"}", token);
        // This comment is what the joined list is expected to show, and its id is checked as 21
        // below.
        TestSupport.call("comment/save", "POST", "{\"content\":\"同问\",\"host\":\"21\",\"hosttype\":\"3\"}", token);

        MyZxzxActivity activity = Robolectric.setupActivity(MyZxzxActivity.class);
        final ListView joined = (ListView) activity.findViewById(R.id.lv_frag_participate);
        TestSupport.waitFor(() -> joined.getAdapter().getCount() == 1);
        assertEquals("21", ((ParticipateBean.PageBean.ListBean) joined.getAdapter().getItem(0)).getId());

        // Idling the main looper after the tap lets the switch take effect before lv_frag_launch
        // is looked up.
        activity.findViewById(R.id.rl_mylaunch_myzxzx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView asked = (ListView) activity.findViewById(R.id.lv_frag_launch);
        TestSupport.waitFor(() -> asked.getAdapter().getCount() == 1);
        // Position 0 is the only asked question, so its intent must carry that question's content.
        asked.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZxCommentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("草莓白粉病", open.getStringExtra("content"));

        activity.findViewById(R.id.iv_myzxzx_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddZxzxActivity.class.getName(), add.getComponent().getClassName());
        // A non-null descET confirms that the form's layout was inflated from the intent.
        assertNotNull(Robolectric.buildActivity(AddZxzxActivity.class, add).setup().get().findViewById(R.id.descET));
    }
}
