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
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ImTestSupport;
import com.tt.love_agriculture.TencentIM.ui.GroupProfileActivity;
import com.tt.love_agriculture.TencentIM.ui.SearchGroupActivity;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// J60: groups filtered by type and searched by keyword; one is opened and joined, and then shows among my groups.
@RunWith(RobolectricTestRunner.class)
public class RnqzActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void groupFoundByTypeAndKeywordIsOpenedAndJoined() throws Exception {
        final String groupId = createGroupOfAnotherUser("13970000011", "鸡鸭养殖群", "养殖交流");
        String me = ImTestSupport.signIn(TestSupport.login("13970000012"));

        final ActivityController<RnqzActivity> rnqz = Robolectric.buildActivity(RnqzActivity.class).setup();
        final ListView hot = rnqz.get().findViewById(R.id.hot_group_lv);
        TestSupport.waitFor(() -> hot.getAdapter() != null);
        rnqz.get().findViewById(R.id.qz_type_rl).performClick();
        QzTypeActivity types = Robolectric.buildActivity(QzTypeActivity.class,
                shadowOf(rnqz.get()).getNextStartedActivity()).setup().get();
        final GridView grid = types.findViewById(R.id.typelist_gd);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent byType = shadowOf(types).getNextStartedActivity();
        assertEquals("养殖交流", byType.getStringExtra("type"));
        SearchGroupActivity search = Robolectric.buildActivity(SearchGroupActivity.class, byType).setup().get();
        final ListView found = search.findViewById(R.id.list);
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("鸡鸭养殖群", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.name)).getText().toString());

        ((EditText) search.findViewById(R.id.inputSearch)).setText("鸡鸭");
        search.findViewById(R.id.search_tv).performClick();
        TestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(groupId, open.getStringExtra("identify"));

        GroupProfileActivity profile = Robolectric.buildActivity(GroupProfileActivity.class, open).setup().get();
        assertEquals("鸡鸭养殖群", ((TextView) profile.findViewById(R.id.group_name)).getText().toString());
        Button join = profile.findViewById(R.id.group_btn);
        assertEquals("申请加入", join.getText().toString());
        join.performClick();
        assertEquals("加入群组成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MemoryStore.getGroup(groupId).members.contains(me));
        assertEquals("发送消息", join.getText().toString());

        rnqz.pause().resume();
        ListView mine = rnqz.get().findViewById(R.id.mlist_lv);
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("鸡鸭养殖群", ((TextView) mine.getAdapter().getView(0, null, mine).findViewById(R.id.name)).getText().toString());
    }

    // With four hot groups, my groups, the hot groups and 全部类型 all show on the phone's screen
    @Test
    public void myGroupsHotGroupsAndAllTypesShow() throws Exception {
        for (int i = 0; i < 4; i++) {
            createGroupOfAnotherUser("13970000013", "热闹群" + i, "养殖交流");
        }
        RnqzActivity rnqz = Robolectric.buildActivity(RnqzActivity.class).setup().get();
        final ListView hot = rnqz.findViewById(R.id.hot_group_lv);
        TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getCount() >= 4);
        ListView mine = rnqz.findViewById(R.id.mlist_lv);
        assertEquals(4, mine.getCount());
        for (View shown : new View[]{mine.getChildAt(0), hot.getChildAt(0), rnqz.findViewById(R.id.qz_type_rl)}) {
            Rect r = new Rect();
            assertTrue(shown.getGlobalVisibleRect(r) && r.height() == shown.getHeight() && r.height() > 0);
        }
    }

    /** A group made in the IM by another user and registered on the server, as CreateGroupActivity does. */
    private static String createGroupOfAnotherUser(String phone, String name, String typeName) throws Exception {
        JSONObject owner = TestSupport.login(phone);
        ImTestSupport.signIn(owner);
        final String[] id = new String[1];
        GroupManagerPresenter.createGroup(name, "Public", null, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(String groupId) {
                id[0] = groupId;
            }
        });
        JSONObject group = new JSONObject().put("groupid", id[0]).put("groupname", name).put("groupdesc", "散养土鸡")
                .put("grouppic", "").put("typename", typeName).put("userid", owner.getJSONObject("data").getString("id"));
        TestSupport.call("txgroup/notify", "POST", group.toString(), owner.getString("token"));
        return id[0];
    }
}
