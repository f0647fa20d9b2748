/*
 * Walks a purchase through the confirm screen. A default address is saved through the server, and
 * the goods page's purchase call then opens the confirm screen. The address and invoice screens
 * are built from the intents that screen starts for a result. Their results are handed back with
 * receiveResult, because separately built activities do not deliver results to each other. After
 * submitting, the test reads the server's order, address and invoice lists to check that the order
 * links to both and stores the price and quantity.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.Activity.YzscMyOrderActivityTest.text;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Place an order for the goods bought from their page with a chosen address and invoice, then on to payment.
@RunWith(RobolectricTestRunner.class)
public class YzscConfirmOrderActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void placeOrderWithAddressAndInvoice() throws Exception {
        String token = TestSupport.login("13960000046").getString("token");
        // defaultflag 1 makes this the user's default address; as the only address, it gives the
        // address list exactly one row.
        TestSupport.call("useraddress/save", "POST", "{\"contacts\":\"赵六\",\"mobile\":\"13960000046\",\"province\":\"辽宁省\","
                + "\"city\":\"沈阳市\",\"county\":\"沈河区\",\"detailaddress\":\"东陵路84号\",\"defaultflag\":\"1\"}", token);

        // the goods page's «立即购买» for two boxes of strawberries, the arguments as its button passes them
        YzscGoodsDetailActivity goods = YzscGoodsDetailActivityTest.open("丹东草莓");
        // The last argument is the quantity, 2; the other arguments are left empty.
        YzscGoodsDetailActivityTest.bridge(goods).OnPurchase("水果", "3斤/箱", "", "", "", "", "2");
        Intent toConfirm = shadowOf(goods).getNextStartedActivity();
        assertEquals(YzscConfirmOrderActivity.class.getName(), toConfirm.getComponent().getClassName());
        YzscConfirmOrderActivity confirm = Robolectric.buildActivity(YzscConfirmOrderActivity.class, toConfirm).setup().get();
        View screen = confirm.getWindow().getDecorView();
        assertEquals("丹东草莓", text(screen, R.id.goods_title_tv));
        // The total reflects the quantity of two; the server later stores the same amount with two
        // decimals as payprice.
        assertEquals("合计：¥98.0", text(screen, R.id.total_price_tv));

        // the address, chosen in the address list's select mode
        confirm.findViewById(R.id.addr_ll).performClick();
        Intent pickAddr = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals("select", pickAddr.getStringExtra("type"));
        AddrManageActivity addrs = Robolectric.buildActivity(AddrManageActivity.class, pickAddr).setup().get();
        LinearLayout addrRows = addrs.findViewById(R.id.addr_content_ll);
        waitFor(() -> addrRows.getChildCount() == 1);
        addrRows.getChildAt(0).performClick();
        // Passes the address list's result code and data to the confirm screen's onActivityResult,
        // as the system would after that screen finishes.
        shadowOf(confirm).receiveResult(pickAddr, shadowOf(addrs).getResultCode(), shadowOf(addrs).getResultIntent());
        // The address is shown as province, city, county and street joined with no separator.
        assertEquals("辽宁省沈阳市沈河区东陵路84号", text(screen, R.id.detail_addr_tv));

        // a personal invoice
        confirm.findViewById(R.id.invoice_tv).performClick();
        Intent pickInvoice = shadowOf(confirm).getNextStartedActivityForResult().intent;
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, pickInvoice).setup().get();
        ((EditText) invoice.findViewById(R.id.name_et)).setText("赵六");
        invoice.findViewById(R.id.ok_btn).performClick();
        // The invoice screen's result is read only once it is finishing, by which point the result
        // has been set.
        waitFor(invoice::isFinishing);
        shadowOf(confirm).receiveResult(pickInvoice, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());
        waitFor(() -> "发票：赵六".equals(text(screen, R.id.invoice_tv)));

        confirm.findViewById(R.id.submit_btn).performClick();
        waitFor(confirm::isFinishing);
        assertEquals(YzscMyOrderActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // "status=0" asks for unpaid orders, and the new order is expected first in the page.
        JSONObject placed = TestSupport.call("userorder/list", "POST", "status=0", token).getJSONObject("page")
                .getJSONArray("list").getJSONObject(0);
        JSONObject addr = TestSupport.call("useraddress/list", "POST", "", token).getJSONObject("page")
                .getJSONArray("list").getJSONObject(0);
        JSONObject inv = TestSupport.call("invoice/list", "POST", "", token).getJSONArray("data").getJSONObject(0);
        assertEquals(addr.getString("id"), placed.getString("addressid"));
        assertEquals(inv.getString("id"), placed.getString("invoiceid"));
        // "0" is the invoice type stored for the personal invoice entered with only a name.
        assertEquals("0", inv.getString("invoicetype"));
        assertEquals("98.00", placed.getString("payprice"));
        assertEquals("2", placed.getJSONArray("goods").getJSONObject(0).getString("goodsnum"));
        assertEquals(Activity.RESULT_OK, shadowOf(addrs).getResultCode());
    }
}
