/*
 * Drives a store owner's goods through add, edit and delete, checking each step against the
 * server's goods list. The test logs in, creates a store and opens its goods list with the store
 * id. It then builds each screen the list starts from the intent Robolectric captured, and feeds
 * results back with receiveResult. The list has to be paused and resumed before it shows the new
 * or changed goods, and it holds one row after the add and after the edit. The helpers poll with
 * TestSupport.waitFor because server replies arrive asynchronously.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;


// An approved store's owner adds goods (with pictures), edits and deletes them from the goods list.
@RunWith(RobolectricTestRunner.class)
public class ShopGoodsListActivityTest {
    /**
     * Applies TestSupport's shared settle rule to every test in the class.
     */
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Reads the store's first page of goods (page 1, up to 10 items) straight from the server, so
     * each assertion checks what was saved rather than what the screen shows.
     */
    private static JSONArray goodsOnServer(String storeId) throws Exception {
        return TestSupport.call("goods/list", "POST", "storeid=" + storeId + "&page=1&limit=10", null)
                .getJSONObject("page").getJSONArray("list");
    }

    /**
     * A null adapter means the list reply has not arrived yet. Waiting for a count of 0 therefore
     * still waits for the first load instead of passing at once.
     */
    private static void waitForCount(final ListView list, final int count) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /**
     * Editor screens call finish once the server accepts the request, so this wait marks the point
     * where the server state can be read.
     */
    private static void waitForFinish(final GoodsEditActivity edit) throws Exception {
        TestSupport.waitFor(() -> edit.isFinishing());
    }

    /** Taps the grid's last cell (the add cell), answers the picker and waits for the upload's answer. */
    private static void addPicture(GoodsEditActivity edit, int gridId, String fileName, final int uploads) throws Exception {
        GridView grid = edit.findViewById(gridId);
        int last = grid.getChildCount() - 1;
        // The add cell is the grid's last child, so its position is the child count minus one.
        // With no pictures yet, that is position 0.
        grid.performItemClick(grid.getChildAt(last), last, last);
        StoreSteps.pickPicture(edit, fileName);
        // The "goods" log count is cumulative over the test, so the first picture waits for 1
        // entry and the second for 2.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("goods").size() == uploads);
    }

    /**
     * Tapping row 0 has to start the editor with type "update". The editor is then built from that
     * exact intent, so it receives the extras the list sends.
     */
    private static GoodsEditActivity openEditor(ListView list, ShopGoodsListActivity activity) {
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("update", intent.getStringExtra("type"));
        return Robolectric.buildActivity(GoodsEditActivity.class, intent).setup().get();
    }

    @Test
    public void addEditAndDeleteGoods() throws Exception {
        // A store needs a logged-in owner: the token from the login is used for both store calls.
        String token = TestSupport.login("13950000004").getString("token");
        TestSupport.call("store/save", "POST", "{\"storename\":\"测试商品店\",\"storetype\":\"DE\",\"realname\":\"钱测试\"}", token);
        String storeId = TestSupport.call("store/info", "GET", null, token).getJSONObject("store").getString("id");

        Intent start = new Intent().putExtra("storeid", storeId);
        // The store id extra tells the goods list which store's goods to load.
        ActivityController<ShopGoodsListActivity> controller = Robolectric.buildActivity(ShopGoodsListActivity.class, start).setup();
        ShopGoodsListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.swipe_target);
        // A new store starts with an empty list.
        waitForCount(list, 0);

        activity.findViewById(R.id.upload_goods_btn).performClick();
        Intent newGoods = shadowOf(activity).getNextStartedActivity();
        // The upload button opens the editor in "new" mode.
        assertEquals("new", newGoods.getStringExtra("type"));
        GoodsEditActivity edit = Robolectric.buildActivity(GoodsEditActivity.class, newGoods).setup().get();
        ((EditText) edit.findViewById(R.id.good_name_et)).setText("测试复合肥");
        ((EditText) edit.findViewById(R.id.old_price_et)).setText("120");
        ((EditText) edit.findViewById(R.id.new_price_et)).setText("100");
        ((EditText) edit.findViewById(R.id.goods_gg_et)).setText("50kg/袋");
        ((EditText) edit.findViewById(R.id.goods_detail_et)).setText("和平区中华路");
        View sign = edit.findViewById(R.id.goods_sign_btn);
        Rect shown = new Rect();
        // Scrolls the area button fully into view, then checks that its visible rectangle is as
        // tall as the button before clicking it.
        sign.requestRectangleOnScreen(new Rect(0, 0, sign.getWidth(), sign.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sign.getGlobalVisibleRect(shown) && shown.height() == sign.getHeight());
        sign.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The area menu is hosted in R.id.liner, and a nonzero height shows it was opened.
        assertTrue(edit.findViewById(R.id.liner).getHeight() > 0);
        StoreSteps.pickArea(edit, "辽宁省", "沈阳市", "和平区");
        edit.findViewById(R.id.shoptype_btn).performClick();
        Intent typeIntent = shadowOf(edit).getNextStartedActivity();
        GoodsTypeActivity type = Robolectric.buildActivity(GoodsTypeActivity.class, typeIntent).setup().get();
        ListView types = type.findViewById(R.id.type_lv);
        waitForCount(types, 4);
        types.performItemClick(null, 2, 0);
        // Hands the type screen's result back to the editor as if that screen had returned.
        shadowOf(edit).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        // The detail grid goes first: its upload is the first "goods" log entry, and the goods
        // grid's is the second.
        addPicture(edit, R.id.goodsdetail_pic_gv, "detail.png", 1);
        addPicture(edit, R.id.goods_pic_gv, "goods.png", 2);
        edit.findViewById(R.id.confirm_upload_btn).performClick();
        waitForFinish(edit);

        // The store holds only this one item, so index 0 is it.
        JSONObject saved = goodsOnServer(storeId).getJSONObject(0);
        assertEquals("测试复合肥", saved.getString("goodsname"));
        // The three area picks are saved as one comma-joined location.
        assertEquals("辽宁省,沈阳市,和平区", saved.getString("location"));
        assertEquals("化肥", saved.getString("label"));
        String goodsPic = saved.getString("goodspic");
        assertFalse(goodsPic.isEmpty() || saved.getString("detailspic").isEmpty());

        // Pausing and resuming makes the list load again; before that it still shows the empty
        // result.
        controller.pause().resume();
        waitForCount(list, 1);
        edit = openEditor(list, activity);
        ((EditText) edit.findViewById(R.id.new_price_et)).setText("99");
        // right_btn saves an existing item, and only the current price is changed.
        edit.findViewById(R.id.right_btn).performClick();
        waitForFinish(edit);
        saved = goodsOnServer(storeId).getJSONObject(0);
        assertEquals("99", saved.getString("currentprice"));
        // Saving an edit without new pictures keeps the goods picture reference saved by the add.
        assertEquals(goodsPic, saved.getString("goodspic"));

        controller.pause().resume();
        waitForCount(list, 1);
        edit = openEditor(list, activity);
        // In update mode confirm_upload_btn removes the item, which leaves the store's list empty.
        edit.findViewById(R.id.confirm_upload_btn).performClick();
        waitForFinish(edit);
        assertEquals(0, goodsOnServer(storeId).length());
    }
}
