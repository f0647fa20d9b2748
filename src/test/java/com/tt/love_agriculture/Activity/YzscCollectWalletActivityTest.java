/*
 * Checks the collected-goods screen end to end. A favorite is stored through the server first, and
 * the wallet is then reached by clicking through the mall home. Its grid cell is clicked, and the
 * test checks which goods page that starts.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The collect wallet, opened from my mall page, lists the goods the user collected; a cell opens the goods page.
@RunWith(RobolectricTestRunner.class)
public class YzscCollectWalletActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void collectedGoodsAreListedAndOpen() throws Exception {
        String token = TestSupport.login("13990000041").getString("token");
        // Stores goods 72 as this user's favorite with favtype 0, so the grid should hold exactly
        // that one cell.
        TestSupport.call("fav/save", "POST", "{\"host\":\"72\",\"favtype\":\"0\"}", token);
        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.mYzspWDRb).performClick();
        home.findViewById(R.id.collects_btn).performClick();
        // Robolectric only records the started intent; the wallet is then built from that intent,
        // which keeps its extras.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(YzscCollectWalletActivity.class.getName(), open.getComponent().getClassName());

        YzscCollectWalletActivity wallet = Robolectric.buildActivity(YzscCollectWalletActivity.class, open).setup().get();
        final GridView grid = wallet.findViewById(R.id.collect_grid);
        // The grid fills only after the server replies, so its count is polled.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("东北小米", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.goods_title_tv)).getText().toString());
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(wallet).getNextStartedActivity();
        assertEquals(YzscGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The goods travel as a serialized GoodsBean under "GoodsDetail"; id 72 matches the stored
        // favorite.
        assertEquals("72", ((GoodsBean) detail.getSerializableExtra("GoodsDetail")).id);
    }
}
