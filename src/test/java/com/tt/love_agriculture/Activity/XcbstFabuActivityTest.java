/*
 * Publishes a supply listing through its form and checks what the server stored; a second test
 * shows that publishing without a login opens LoginActivity. The first test comes from the type
 * screen, which finishes and passes the chosen type to the form. The form is then filled through
 * text fields, popups, the area menu and a picked photo. The photo is uploaded asynchronously, so
 * the test reads the form's private picMap by reflection and waits for one entry before
 * submitting.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// Publish a supply listing with price unit, area and a photo; a missing field is refused; without login, LoginActivity.
@RunWith(RobolectricTestRunner.class)
public class XcbstFabuActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Pairs ids and texts by index; fewer texts than ids throws.
     */
    private static void fill(Activity form, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /**
     * The order matches the seven texts passed to fill: name, phone, product, price, amount,
     * address and description.
     */
    private static final int[] FIELDS = {R.id.nameTV, R.id.telephoneTV, R.id.productNameTV, R.id.priceTV, R.id.numTV,
            R.id.addressInfoTV, R.id.desInforTV};

    @Test
    public void publishesSupplyListing() throws Exception {
        JSONObject login = TestSupport.login("13930000002");
        XcbstTypeActivity type = Robolectric.setupActivity(XcbstTypeActivity.class);
        // The provide choice starts the form and finishes the type screen, so the form is built
        // from that intent.
        type.findViewById(R.id.provide_tv).performClick();
        Intent open = shadowOf(type).getNextStartedActivity();
        assertTrue(type.isFinishing());
        final XcbstFabuActivity form = Robolectric.buildActivity(XcbstFabuActivity.class, open).setup().get();
        // With the type already chosen, the form hides its own demand-type selector.
        assertEquals(View.GONE, form.findViewById(R.id.demand_type).getVisibility());

        form.findViewById(R.id.fabuBtn).performClick();
        // Submitting an empty form is refused with this toast.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        fill(form, FIELDS, "张三", "13930000002", "xcbst黄瓜", "12", "300", "北陵大街5号", "新鲜黄瓜");
        form.findViewById(R.id.produceTypeBtn).performClick();
        XcbstPicks.fromPopup("蔬菜");
        form.findViewById(R.id.priceBtn).performClick();
        // The unit is stored with the price: "12" and 元/公斤 are saved as 12元/公斤.
        XcbstPicks.fromPopup("元/公斤");
        form.findViewById(R.id.addressBtn).performClick();
        XcbstPicks.fromAreaMenu(form, "辽宁省", "沈阳市", "沈河区");

        // the grid's last cell opens the picker; the picked photo is uploaded
        GridView grid = (GridView) form.findViewById(R.id.gridView);
        // Idling lets the grid lay out its children before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        // With no photos yet, cell 0 is the grid's last cell, the one that opens the picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        File photo = new File(form.getCacheDir(), "cucumber.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // picMap is private, so it is read by reflection. One entry means the upload has answered.
        Field picMap = XcbstFabuActivity.class.getDeclaredField("picMap");
        picMap.setAccessible(true);
        TestSupport.waitFor(() -> ((Map<?, ?>) picMap.get(form)).size() == 1);

        form.findViewById(R.id.fabuBtn).performClick();
        TestSupport.waitFor(form::isFinishing);
        // This endpoint returns the user's listings under "data" rather than "page".
        JSONArray mine = TestSupport.call("bast/list", "POST", "createuser=" + login.getJSONObject("data").getString("id"),
                login.getString("token")).getJSONObject("data").getJSONArray("list");
        assertEquals(1, mine.length());
        JSONObject listing = mine.getJSONObject(0);
        assertEquals("供应", listing.getString("demandtype"));
        assertEquals("蔬菜", listing.getString("producttype"));
        assertEquals("12元/公斤", listing.getString("price"));
        assertEquals("辽宁省,沈阳市,沈河区", listing.getString("address"));
        // A non-empty pic shows the uploaded photo was saved with the listing.
        assertFalse(listing.getString("pic").isEmpty());
    }

    @Test
    public void withoutLoginOpensLogin() throws Exception {
        // Only the server is started and nobody is logged in.
        TestSupport.server();
        Intent open = new Intent().putExtra("type", "need");
        final XcbstFabuActivity form = Robolectric.buildActivity(XcbstFabuActivity.class, open).setup().get();
        fill(form, FIELDS, "李四", "13930000009", "xcbst大豆", "3", "10", "中街", "求购大豆");
        // The type and area buttons are given text directly instead of going through their popups.
        fill(form, new int[]{R.id.produceTypeBtn, R.id.addressBtn}, "粮食", "辽宁省,沈阳市,和平区");
        form.findViewById(R.id.fabuBtn).performClick();
        // Starting the login screen happens asynchronously after the click, so it is polled for.
        TestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
