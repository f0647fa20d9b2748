/*
 * Follows one paid order through the return flow, using YzscMyOrderActivityTest's helpers to open
 * the order list and find rows by their goods title. Each screen is built from the intent the
 * previous screen started: order list, order detail, return form, returns list, then order detail
 * again. The last detail must show the reason and note typed into the return form, which shows
 * they were stored on the server and read back.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.openOrders;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.row;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.rows;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.text;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Ask for a return from a paid order's detail, and see it in the returns list.
@RunWith(RobolectricTestRunner.class)
public class RejectedGoodsActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void askForReturnAndSeeItListed() throws Exception {
        // only the data's orders were ever paid
        TestSupport.login("13800000001");
        // openOrders and rows come from YzscMyOrderActivityTest, and their arguments here must
        // select the list that holds the paid 东北小米 order.
        YzscMyOrderActivity orders = openOrders(2);
        LinearLayout paid = rows(orders, "1");
        // The rows fill in asynchronously, so the test waits until a row titled 东北小米 exists before
        // clicking it.
        waitFor(() -> row(paid, "东北小米") != null);
        row(paid, "东北小米").performClick();
        YzscOrderDetailActivity detail = Robolectric.buildActivity(YzscOrderDetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        View rejectBtn = detail.findViewById(R.id.reject_btn);
        // The detail loads the order asynchronously, so the test waits for the return button to
        // become visible before clicking it; that click must start RejectedGoodsActivity.
        waitFor(() -> rejectBtn.getVisibility() == View.VISIBLE);
        rejectBtn.performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(RejectedGoodsActivity.class.getName(), started.getComponent().getClassName());

        RejectedGoodsActivity reject = Robolectric.buildActivity(RejectedGoodsActivity.class, started).setup().get();
        // The return form is handed the order's goods and shows its title, so 东北小米 must appear at
        // once after setup.
        assertEquals("东北小米", text(reject.getWindow().getDecorView(), R.id.goods_title_tv));
        reject.findViewById(R.id.reject_reson_tv).performClick();
        // Clicking the reason opens an AlertDialog, and the test confirms it with the positive
        // button without choosing an item. The wait below expects the reason field to read 商品质量问题
        // afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) reject.findViewById(R.id.reject_introduction_tv)).setText("包装破损，米撒了");
        waitFor(() -> "商品质量问题".equals(text(reject.getWindow().getDecorView(), R.id.reject_reson_tv)));
        reject.findViewById(R.id.ok_btn).performClick();
        // The submit answers asynchronously. The form must finish and start
        // RejectedGoodsListActivity as its next activity.
        waitFor(reject::isFinishing);
        Intent list = shadowOf(reject).getNextStartedActivity();
        assertEquals(RejectedGoodsListActivity.class.getName(), list.getComponent().getClassName());

        RejectedGoodsListActivity returns = Robolectric.buildActivity(RejectedGoodsListActivity.class, list).setup().get();
        LinearLayout returnRows = returns.findViewById(R.id.reject_content_ll);
        waitFor(() -> row(returnRows, "东北小米") != null);
        View returned = row(returnRows, "东北小米");
        assertEquals("退货申请中", text(returned, R.id.rejected_status_tv));
        returned.findViewById(R.id.reject_item_ll).performClick();
        // The row's click starts the detail asynchronously. peekNextStartedActivity checks without
        // consuming the intent, so getNextStartedActivity can still take it afterwards.
        waitFor(() -> shadowOf(returns).peekNextStartedActivity() != null);
        YzscOrderDetailActivity returnDetail = Robolectric.buildActivity(YzscOrderDetailActivity.class,
                shadowOf(returns).getNextStartedActivity()).setup().get();
        View shown = returnDetail.getWindow().getDecorView();
        // The order fields stay empty until the detail's request answers, so a non-empty order
        // number marks the load as done.
        waitFor(() -> text(shown, R.id.order_no_tv).length() > 0);
        assertEquals("订单编号：20240502090000132", text(shown, R.id.order_no_tv));
        assertEquals("退货申请中", text(shown, R.id.order_status_tv));
        // The detail shows the reason and the note on two lines joined by a newline, each with its
        // own label, and the status reads 退货申请中 like the returns list.
        assertEquals("退货原因：商品质量问题\n退货说明：包装破损，米撒了", text(shown, R.id.reject_info_tv));
    }
}
