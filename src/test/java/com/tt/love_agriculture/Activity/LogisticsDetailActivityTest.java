/*
 * Follows an order to its tracking page. After login, the order screen is opened through
 * openOrders(4), and the 五常大米 row is found in the group returned by rows(orders, "3"); that row's
 * logistics button starts LogisticsDetailActivity. The test builds the detail activity from that
 * intent and checks the carrier line and the two trace rows its ListView adapter produces. Fields
 * are read with the helpers of YzscMyOrderActivityTest.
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

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A received order's shipment traces, from the tracking query the server stand-in answers.
@RunWith(RobolectricTestRunner.class)
public class LogisticsDetailActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void tracesOfAShippedOrder() throws Exception {
        // only the data's orders were ever shipped
        TestSupport.login("13800000001");
        YzscMyOrderActivity orders = openOrders(4);
        LinearLayout received = rows(orders, "3");
        // Rows appear only after the orders reply arrives, so the row is polled for before its
        // button is clicked.
        waitFor(() -> row(received, "五常大米") != null);
        row(received, "五常大米").findViewById(R.id.inquire_logsti_btn).performClick();
        Intent started = shadowOf(orders).getNextStartedActivity();
        assertEquals(LogisticsDetailActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is only recorded, so the detail activity is built from it by hand so
        // that it receives the intent's extras.
        LogisticsDetailActivity activity = Robolectric.buildActivity(LogisticsDetailActivity.class, started).setup().get();
        ListView traces = activity.findViewById(R.id.logi_lv);
        // Waiting on the count also waits for the tracking reply, which fills the adapter.
        waitFor(() -> traces.getAdapter().getCount() == 2);
        assertEquals("圆通速递：YT9876543210", text(activity.getWindow().getDecorView(), R.id.logi_code_tv));
        View first = traces.getAdapter().getView(0, null, traces);
        assertEquals("订单开始", text(first, R.id.logi_status_tv));
        assertEquals("24-04-20", text(first, R.id.logi_date_tv));
        assertEquals("【圆通速递】已揽收，运单号 YT9876543210", text(first, R.id.logi_detail_tv));
        // Only the second row's detail text is checked here, which pins down the order of the
        // traces as well as their count.
        assertEquals("快件已签收，签收人：本人", text(traces.getAdapter().getView(1, null, traces), R.id.logi_detail_tv));
    }
}
