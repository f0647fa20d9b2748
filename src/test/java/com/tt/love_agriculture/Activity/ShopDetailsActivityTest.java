/*
 * Exercises viewing and editing a store's profile against the server's store/info. A store seeded
 * through store/save is shown on ShopDetailsActivity, opened from ShopGoodsListActivity, and
 * edited on ShopDetailsChangeActivity. The edit covers four things in order. The scrolling form
 * must start with the name row cut off and show both rows after scrolling to its end. Two picture
 * uploads run overlapped, and their ids land in the shared Constants fields. A save sent with a
 * bad token must be refused. A save then succeeds and finishes the screen.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.EditText;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


// The owner views the store's profile from the goods list and changes it, the form scrolled to its last rows.
@RunWith(RobolectricTestRunner.class)
public class ShopDetailsActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void viewAndChangeTheStoreProfile() throws Exception {
        final String token = TestSupport.login("13950000005").getString("token");
        // The seeded values are type "DE", logo "l1", ID card "f1,b1" and licence "y1", so the
        // later checks can tell new values from old ones.
        TestSupport.call("store/save", "POST", "{\"storename\":\"孙家农资\",\"storetype\":\"DE\",\"realname\":\"孙测试\","
                + "\"phonenumber\":\"13950000005\",\"location\":\"辽宁省,沈阳市,和平区\",\"detaillocation\":\"中华路2号\","
                + "\"storedesc\":\"种子\",\"logo\":\"l1\",\"idcard\":\"f1,b1\",\"businesslicence\":\"y1\"}", token);
        String storeId = TestSupport.call("store/info", "GET", null, token).getJSONObject("store").getString("id");

        // The goods list is opened for this store through the "storeid" extra, taken from
        // store/info.
        ShopGoodsListActivity list = Robolectric.buildActivity(ShopGoodsListActivity.class,
                new Intent().putExtra("storeid", storeId)).setup().get();
        list.findViewById(R.id.details_shop_tv).performClick();
        ShopDetailsActivity details = Robolectric.buildActivity(ShopDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView shopName = details.findViewById(R.id.shopname_shopdetails_tv);
        // The details load asynchronously, so the test polls until the store name appears; the
        // seeded type "DE" must then show as 经销商.
        TestSupport.waitFor(() -> "孙家农资".equals(shopName.getText().toString()));
        assertEquals("经销商", ((TextView) details.findViewById(R.id.shop_type_shopdetails_tv)).getText().toString());

        details.findViewById(R.id.change_shopdetails_tv).performClick();
        ShopDetailsChangeActivity change = Robolectric.buildActivity(ShopDetailsChangeActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // The change form opens filled with the current values, for example the real name 孙测试.
        assertEquals("孙测试", ((EditText) change.findViewById(R.id.name_shopchange_et)).getText().toString());
        // the type row and the store name lie below the screen's edge until the form is scrolled to its end
        shadowOf(Looper.getMainLooper()).idle();
        View typeRow = change.findViewById(R.id.type_shopchange_rl);
        View nameRow = change.findViewById(R.id.shopname_shopchange_et);
        // The form is taken as the type row's grandparent, so the layout must keep that row two
        // levels under the ScrollView, or the cast fails.
        ScrollView form = (ScrollView) typeRow.getParent().getParent();
        // Checking before the scroll ensures the form does start with the name row cut off, so the
        // passing check after the scroll is meaningful.
        assertFalse(TestSupport.shownWhole(form, nameRow));
        form.fullScroll(View.FOCUS_DOWN);
        // The looper is idled after fullScroll so the new scroll position is laid out before the
        // rows are measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.shownWhole(form, typeRow) && TestSupport.shownWhole(form, nameRow));
        typeRow.performClick();
        StoreSteps.pickType(change, R.id.cj_ll);
        ((EditText) nameRow).setText("孙家种子店");
        ((EditText) change.findViewById(R.id.shop_shopchange_et)).setText("玉米种子");
        // a new logo and a new ID front, the second picked before the first one's upload answers, each keep their own
        change.findViewById(R.id.logo_shopchange_rl).performClick();
        StoreSteps.pickPicture(change, "logo2.png");
        change.findViewById(R.id.front_shopchange_iv).performClick();
        StoreSteps.pickPicture(change, "front2.png");
        // Each upload must replace its own seeded id: the wait ends only when the logo id is no
        // longer "l1" and the front id no longer "f1".
        TestSupport.waitFor(() -> !"l1".equals(Constants.idcard_logo_pic_uuid) && !"f1".equals(Constants.idcard_front_pic_uuid));
        // a save the server refuses (the session has ended) says so and keeps the screen open
        change.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit().putString("token", "ended").commit();
        change.findViewById(R.id.sure_shopchange_tv).performClick();
        // The refused save must show 保存失败 and leave the screen open; the real token is then
        // restored for the second save.
        TestSupport.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        change.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        change.findViewById(R.id.sure_shopchange_tv).performClick();
        // The second save answers asynchronously, so store/info is polled until the new name
        // appears, and the remaining fields are read once after that.
        TestSupport.waitFor(() -> "孙家种子店".equals(TestSupport.call("store/info", "GET", null, token).getJSONObject("store").getString("storename")));
        JSONObject store = TestSupport.call("store/info", "GET", null, token).getJSONObject("store");
        assertEquals("玉米种子", store.getString("storedesc"));
        // Choosing cj_ll stores "FA" here as in the registration test, replacing the seeded "DE".
        assertEquals("FA", store.getString("storetype"));
        // Only the front of the ID card changed, so the new front id is joined with the untouched
        // back id b1.
        assertEquals(Constants.idcard_front_pic_uuid + ",b1", store.getString("idcard"));
        assertEquals(Constants.idcard_logo_pic_uuid, store.getString("logo"));
        // The successful save must also finish the change screen, unlike the refused one.
        assertTrue(change.isFinishing());
    }
}
