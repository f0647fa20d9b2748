/*
 * Drives the expert-finding home screen against the test server: a newly saved expert profile must
 * appear in all five ranking views next to the server's experts. A ranking's more link opens its
 * full list, and a recommended row opens that expert's profile. The crop grid opens a filtered
 * list whose type and area pickers narrow the results. The home activity stays alive throughout,
 * and each later screen is built from the intent it last started, so that intent must be read
 * after each click and before the next.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Find experts by the five rankings (and a ranking's full list), by crop, then by area and type; 更多 lists all.
@RunWith(RobolectricTestRunner.class)
public class FindZJActivityTest {
    /**
     * TestSupport.settle() wraps each test as a JUnit rule.
     */
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void rankingsCropAreaAndType() throws Exception {
        // The account's token is needed to save the expert profile below, which adds 周丰收 in 沈阳市
        // with the crops 水果 and 蔬菜.
        String token = TestSupport.login("13911000023").getString("token");
        TestSupport.call("expert/save", "POST", "{\"realname\":\"周丰收\",\"goodat\":\"水果,蔬菜\","
                + "\"location\":\"辽宁省,沈阳市,沈河区\",\"technicaltitle\":\"农艺师\",\"headpic\":\"expert-11.png\"}", token);

        FindZJActivity home = Robolectric.setupActivity(FindZJActivity.class);
        ListView recommended = home.findViewById(R.id.tjbLV);
        // Null is passed as the previous adapter on this first load; later calls pass the adapter
        // held before a filter change.
        ExpertSteps.reply(recommended, null);
        // All five ranking views are checked alike, and each must hold both server experts and the
        // new one.
        for (int id : new int[]{R.id.tjbLV, R.id.xjbGV, R.id.fsbGV, R.id.hdbGV, R.id.bzbGV}) {
            List<String> shown = ExpertSteps.names((AdapterView<?>) home.findViewById(id));
            assertTrue(shown.containsAll(Arrays.asList("张明", "李华", "周丰收")));
        }

        home.findViewById(R.id.fsMoreTV).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals("fans", more.getStringExtra("code"));
        // The started intent carries code "fans", and the top-list activity built from it titles
        // itself 粉丝榜.
        FindZjTopListActivity fans = Robolectric.buildActivity(FindZjTopListActivity.class, more).setup().get();
        assertEquals("粉丝榜", ((TextView) fans.findViewById(R.id.barTitle)).getText().toString());
        assertTrue(ExpertSteps.reply((ListView) fans.findViewById(R.id.zjLV), null).contains("李华"));

        // The row is looked up by name, so the click does not depend on the ranking's order.
        int row = ExpertSteps.names(recommended).indexOf("张明");
        recommended.performItemClick(null, row, 0);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(FindZJPersonalActivity.class.getName(), profile.getComponent().getClassName());
        // The id travels as a string extra next to the serialized model.
        assertEquals("11", profile.getStringExtra("id"));
        assertEquals("张明", ((ZJModel) profile.getSerializableExtra("zjModel")).getRealname());

        // the crop grid's fifth cell, 水果, finds the new expert and the server's 张明
        ((AdapterView<?>) home.findViewById(R.id.zjTypeGV)).performItemClick(null, 4, 4);
        FindZjListActivity byCrop = Robolectric.buildActivity(FindZjListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = byCrop.findViewById(R.id.zjLV);
        assertEquals("水果", ((TextView) byCrop.findViewById(R.id.typeBtn)).getText().toString());
        // Order counts here: the new expert comes before 张明.
        assertEquals(Arrays.asList("周丰收", "张明"), ExpertSteps.reply(list, null));

        byCrop.findViewById(R.id.typeBtn).performClick();
        ListAdapter before = list.getAdapter();
        XcbstPicks.fromPopup("蔬菜");
        // Switching the type to 蔬菜 drops 张明 and brings in 李华.
        assertEquals(Arrays.asList("周丰收", "李华"), ExpertSteps.reply(list, before));

        byCrop.findViewById(R.id.areaBtn).performClick();
        before = list.getAdapter();
        XcbstPicks.fromAreaMenu(byCrop, "辽宁省", "大连市", "金州区");
        // The 辽宁省 大连市 金州区 area drops 周丰收, whose location is in 沈阳市.
        assertEquals(Collections.singletonList("李华"), ExpertSteps.reply(list, before));

        // the last cell, 更多, lists every expert under no type
        ((AdapterView<?>) home.findViewById(R.id.zjTypeGV)).performItemClick(null, 9, 9);
        FindZjListActivity all = Robolectric.buildActivity(FindZjListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // With no type chosen, the button keeps its 类型选择 label.
        assertEquals("类型选择", ((TextView) all.findViewById(R.id.typeBtn)).getText().toString());
        assertTrue(ExpertSteps.reply((ListView) all.findViewById(R.id.zjLV), null).containsAll(Arrays.asList("周丰收", "张明", "李华")));
    }
}
