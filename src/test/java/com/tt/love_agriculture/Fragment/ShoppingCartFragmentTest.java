/*
 * Drives the cart tab of the mall home screen against the server. The test seeds two cart rows for
 * a user, checks both rows and deletes one, and shows that the rebuilt row starts unchecked, with
 * an empty selection and a zero total. It then raises the quantity of the remaining row, checks it
 * and toggles 全选 to show the total following the selection. Settling is checked through the
 * started Intent and the order data that MainConstant.goodsOrderBean holds.
 */
package com.tt.love_agriculture.Fragment;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.YzscConfirmOrderActivity;
import com.tt.love_agriculture.Activity.YzscHomeActivity;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The cart tab lists the user's cart; a checked row is deleted on the server and the selection empties with the
// rebuilt rows; a quantity is raised, the row is checked, the total follows, and settling opens the order
// confirmation with just that goods.
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void cartRowsAreDeletedChangedSelectedAndSettled() throws Exception {
        String token = TestSupport.login("13990000021").getString("token");
        // Two cart rows are seeded: goods 73 with quantity 1 and goods 71 with quantity 2.
        TestSupport.call("shoppingtrolley/save", "POST", "{\"goodsid\":\"73\",\"goodsnum\":\"1\",\"prodcategory\":\"水果\"}", token);
        TestSupport.call("shoppingtrolley/save", "POST", "{\"goodsid\":\"71\",\"goodsnum\":\"2\",\"prodcategory\":\"大米\"}", token);

        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.mYzspGWRb).performClick();
        final LinearLayout rows = home.findViewById(R.id.shop_content_ll);
        // The first row is goods 71, the later one added, since deleting row 0 leaves goods 73 on
        // the server.
        TestSupport.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("五常大米", text(rows.getChildAt(0), R.id.goods_title_tv));
        rows.getChildAt(0).findViewById(R.id.goods_check_cb).performClick();
        rows.getChildAt(1).findViewById(R.id.goods_check_cb).performClick();
        // The swipe delete on row 0 is tapped while both rows are checked.
        rows.getChildAt(0).findViewById(R.id.slide_delete).performClick();
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        // the rebuilt row shows unchecked, and so the selection is empty
        home.findViewById(R.id.check_btn).performClick();
        // With nothing selected, settling only shows this toast and starts no screen.
        assertEquals("您还未选择商品", ShadowToast.getTextOfLatestToast());
        assertEquals("¥0.0", text(home.findViewById(android.R.id.content), R.id.total_price_tv));
        assertFalse(((CheckBox) home.findViewById(R.id.all_check_cb)).isChecked());
        // The cart on the server keeps only goods 73, so the delete reached the server and not
        // only the screen.
        JSONArray cart = TestSupport.call("shoppingtrolley/list", "POST", "", token).getJSONArray("data");
        assertEquals(1, cart.length());
        assertEquals("73", cart.getJSONObject(0).getString("goodsid"));

        View row = rows.getChildAt(0);
        assertEquals("1", text(row, R.id.amount_tv));
        row.findViewById(R.id.amount_increase_btn).performClick();
        // The quantity rises on screen from 1 to 2 without waiting for any server reply.
        assertEquals("2", text(row, R.id.amount_tv));
        row.findViewById(R.id.goods_check_cb).performClick();
        // With the only row checked, 全选 reads checked too.
        assertTrue(((CheckBox) home.findViewById(R.id.all_check_cb)).isChecked());
        // 98.0 for two of goods 73, which puts its unit price at 49.0.
        assertEquals("¥98.0", text(home.findViewById(android.R.id.content), R.id.total_price_tv));
        // the checked 全选 box, tapped, unchecks the row, and tapped again checks it
        home.findViewById(R.id.all_check_cb).performClick();
        assertFalse(((CheckBox) row.findViewById(R.id.goods_check_cb)).isChecked());
        assertEquals("¥0.0", text(home.findViewById(android.R.id.content), R.id.total_price_tv));
        home.findViewById(R.id.all_check_cb).performClick();
        assertEquals("¥98.0", text(home.findViewById(android.R.id.content), R.id.total_price_tv));

        home.findViewById(R.id.check_btn).performClick();
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(YzscConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // Settling leaves the order in the static MainConstant.goodsOrderBean, holding only the
        // checked goods with its raised quantity.
        assertEquals(1, MainConstant.goodsOrderBean.goods.size());
        assertEquals("73", MainConstant.goodsOrderBean.goods.get(0).goodsid);
        assertEquals("2", MainConstant.goodsOrderBean.goods.get(0).goodsnum);
        // payprice is kept as a string and matches the total shown, without the currency sign.
        assertEquals("98.0", MainConstant.goodsOrderBean.payprice);
    }

    /**
     * Reads the text of the TextView with this id under the given view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
