/*
 * Opens one expert's page with the model fetched from expert/aboutme/11, sent the same way the
 * home list sends it. It checks the name, address, field, course and follower texts and the single
 * recommended product. It then checks the course and contact links through the intents they start.
 * Finally it follows the expert, which must store ",11" under focuslist and, after a pause and
 * resume, raise the fans count by one. The fans count is read before the click, so the check holds
 * whatever the starting number is.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TencentIM.ui.ChatActivity;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// An expert's page with its counts and recommended products, the way to the expert's courses,
// the contact button (a chat with the expert) and following from the page.
@RunWith(RobolectricTestRunner.class)
public class FindZJPersonalActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Reads a TextView's text by id from the page.
     */
    private static String text(FindZJPersonalActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCountsProductsCoursesAndContact() throws Exception {
        // The login's token is not kept; the profile fetch below goes without one.
        TestSupport.login("13911000024");
        JSONObject about = TestSupport.call("expert/aboutme/11", "GET", null, null);
        // Gson maps the "expert" object to ZJModel, which is sent both as the id extra and as the
        // serialized model.
        ZJModel model = new Gson().fromJson(about.getJSONObject("expert").toString(), ZJModel.class);
        Intent open = new Intent().putExtra("id", model.getId()).putExtra("zjModel", model);
        ActivityController<FindZJPersonalActivity> controller =
                Robolectric.buildActivity(FindZJPersonalActivity.class, open).setup();
        final FindZJPersonalActivity page = controller.get();
        // The name is waited for first, and only then are the other fields read.
        TestSupport.waitFor(() -> "张明".equals(text(page, R.id.nameTV)));
        assertEquals("辽宁省沈阳市沈河区", text(page, R.id.addressTV));
        assertEquals("【专业领域】果树栽培", text(page, R.id.professionalfieldTV));
        // The course count is compared with the server's avcoursecnt, not a fixed number.
        assertEquals(about.getString("avcoursecnt"), text(page, R.id.kcTV));
        assertEquals("1", text(page, R.id.qzTV));
        // The horizontal list's first child holds one view per product.
        final ViewGroup products = (ViewGroup) ((ViewGroup) page.findViewById(R.id.horizon_listview)).getChildAt(0);
        TestSupport.waitFor(() -> products.getChildCount() == 1);
        assertEquals("生物有机肥", ((TextView) products.getChildAt(0).findViewById(R.id.rp_title)).getText().toString());

        page.findViewById(R.id.kcTitle).performClick();
        Intent courses = shadowOf(page).getNextStartedActivity();
        assertEquals(NyjtVideoListActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("11", courses.getStringExtra("id"));

        page.findViewById(R.id.contactBtn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("identify"));

        // following from the page: the stored ids and, back on the page, the fans count
        int fans = Integer.parseInt(text(page, R.id.fsTV));
        page.findViewById(R.id.zjGzBtn).performClick();
        final SharedPreferences focus = page.getSharedPreferences("focuslist", Context.MODE_PRIVATE);
        TestSupport.waitFor(() -> ",11".equals(focus.getString("list", "")));
        // The page is paused and resumed before the fans count is checked again.
        controller.pause().resume();
        TestSupport.waitFor(() -> String.valueOf(fans + 1).equals(text(page, R.id.fsTV)));
    }
}
