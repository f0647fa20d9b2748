/*
 * Covers the group screens. A second account posts two extra groups through txgroup/notify, and
 * the user on screen then finds a named group in the hot list, opens it in GroupProfileActivity
 * and joins it. Membership is checked in MemoryStore, and the group must appear in the my-groups
 * list once the screen resumes. The test then checks that the first row of each list and the type
 * row are wholly on screen. Finally it filters groups by type through QzTypeActivity into
 * SearchGroupActivity and narrows the result by keyword.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.MemoryStore;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.GroupProfileActivity;
import com.tt.love_agriculture.TencentIM.ui.SearchGroupActivity;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.QzEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// A hot group opens and is joined, and then shows among my groups (with four hot groups, my groups, the hot
// groups and 全部类型 all show on the phone's screen); groups are filtered by type and searched by
// keyword, and one found opens.
@RunWith(RobolectricTestRunner.class)
public class RnqzActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void hotGroupIsJoinedAndGroupsAreFoundByTypeAndKeyword() throws Exception {
        // me is the user driving the screens, and MemoryStore must list it among the group's
        // members after the join. token belongs to a second account used only to post the extra
        // groups.
        String me = LoginActivityTest.logIn("13970000012");
        String token = TestSupport.login("13970000013").getString("token");
        // Posts groups @TGS#HOT0 and @TGS#HOT1 of type 养殖交流 with empty description and picture.
        // They add to the hot list, which is asserted below to hold at least four rows.
        for (int i = 0; i < 2; i++) {
            TestSupport.call("txgroup/notify", "POST", new JSONObject().put("groupid", "@TGS#HOT" + i)
                    .put("groupname", "热闹群" + i).put("groupdesc", "").put("grouppic", "").put("typename", "养殖交流").toString(), token);
        }

        // The controller is kept rather than only the activity, so the same screen can later be
        // paused and resumed to reload my groups.
        final ActivityController<RnqzActivity> rnqz = Robolectric.buildActivity(RnqzActivity.class).setup();
        final ListView hot = rnqz.get().findViewById(R.id.hot_group_lv);
        TestSupport.waitFor(() -> hot.getAdapter() != null);
        int row = 0;
        while (!"大连蔬菜种植群".equals(((QzEntity) hot.getAdapter().getItem(row)).groupname)) row++;
        // performItemClick with a null view still calls the list's item-click listener with that
        // position, which must start a profile intent whose identify extra is @TGS#2DLSC02.
        hot.performItemClick(null, row, row);
        Intent open = shadowOf(rnqz.get()).getNextStartedActivity();
        assertEquals("@TGS#2DLSC02", open.getStringExtra("identify"));
        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, open).setup().get();
        assertEquals("大连蔬菜种植群", ((TextView) profile.findViewById(R.id.group_name)).getText().toString());
        Button join = profile.findViewById(R.id.group_btn);
        // Before joining, the button reads 申请加入. After the join succeeds, the same button must
        // read 发送消息 and MemoryStore's member list must contain me.
        assertEquals("申请加入", join.getText().toString());
        join.performClick();
        assertEquals("加入群组成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MemoryStore.getGroup("@TGS#2DLSC02").members.contains(me));
        assertEquals("发送消息", join.getText().toString());
        // Pausing and resuming runs the resume path again. After it, the my-groups adapter must
        // hold exactly the one group just joined.
        rnqz.pause().resume();
        final ListView mine = rnqz.get().findViewById(R.id.mlist_lv);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("大连蔬菜种植群", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.name)).getText().toString());
        assertTrue(hot.getCount() >= 4);
        // Child views exist only after layout, so the test waits for at least one row in each list
        // before measuring them.
        TestSupport.waitFor(() -> mine.getChildCount() > 0 && hot.getChildCount() > 0);
        // A view counts as wholly shown when it has a visible rectangle in the window of non-zero
        // height equal to its own height. A view cut off by the screen's edge fails the height
        // match.
        for (View shown : new View[]{mine.getChildAt(0), hot.getChildAt(0), rnqz.get().findViewById(R.id.qz_type_rl)}) {
            Rect r = new Rect();
            assertTrue(shown.getGlobalVisibleRect(r) && r.height() == shown.getHeight() && r.height() > 0);
        }

        rnqz.get().findViewById(R.id.qz_type_rl).performClick();
        QzTypeActivity types = Robolectric.buildActivity(QzTypeActivity.class,
                shadowOf(rnqz.get()).getNextStartedActivity()).setup().get();
        final GridView grid = types.findViewById(R.id.typelist_gd);
        // The type grid loads three types asynchronously. Clicking the first must start the search
        // screen with 种植交流 as the "type" extra.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent byType = shadowOf(types).getNextStartedActivity();
        assertEquals("种植交流", byType.getStringExtra("type"));
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, byType).setup().get();
        final ListView found = search.findViewById(R.id.list);
        // The type filter alone lists at least two groups. The keyword 果农 must narrow them to
        // exactly 沈阳果农交流群, whose id is handed on as the "identify" extra when its row is clicked.
        TestSupport.waitFor(() -> found.getAdapter().getCount() >= 2);

        ((EditText) search.findViewById(R.id.inputSearch)).setText("果农");
        search.findViewById(R.id.search_tv).performClick();
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("沈阳果农交流群", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.name)).getText().toString());
        found.performItemClick(null, 0, 0);
        assertEquals("@TGS#2SYGN01", shadowOf(search).getNextStartedActivity().getStringExtra("identify"));
    }
}
