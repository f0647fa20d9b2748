/*
 * Tests my orders on top of server calls made through TestSupport. Orders are placed, cancelled or
 * given an address directly on the server; then YzscMyOrderActivity is opened and its tabs' rows
 * are checked against them. The confirm-order and evaluate tests also import openOrders, rows, row
 * and text. A tab is found by its fragment's "info" argument, the status it lists: index 1 lists
 * "0", 3 lists "2", 4 lists "3", and 0 lists all orders under "". WeChat pay results are played
 * back by building WXPayEntryActivity from a crafted intent.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Fragment.YzscMyOrderFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SortedMap;
import java.util.TreeMap;

// Pay (WeChat's result reaches the order list), my orders by status and one order's detail, cancel, confirm receipt and delete.
@RunWith(RobolectricTestRunner.class)
public class YzscMyOrderActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /** An order of two of the mall goods, placed through the server as the confirm screen does. */
    static String placeOrder(String token, String goodsid) throws Exception {
        // No addressid is sent, so the order holds goods only; the order number is read from the
        // reply's data object.
        return TestSupport.call("userorder/save", "POST",
                "{\"goods\":[{\"goodsid\":\"" + goodsid + "\",\"goodsnum\":\"2\"}]}", token)
                .getJSONObject("data").getString("orderno");
    }

    /** Opens my orders as the «我的商城» buttons do (pageType = tab index). */
    static YzscMyOrderActivity openOrders(int pageType) {
        Intent intent = new Intent();
        // The pageType extra selects the tab shown first; for example, 1 shows status "0",
        // awaiting payment.
        intent.putExtra("pageType", pageType);
        return Robolectric.buildActivity(YzscMyOrderActivity.class, intent).setup().get();
    }

    static LinearLayout rows(YzscMyOrderActivity activity, String status) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches the status string held under "info" in each order tab's arguments; ""
            // selects the all tab.
            if (f instanceof YzscMyOrderFragment && status.equals(f.getArguments().getString("info"))) {
                return f.getView().findViewById(R.id.content_ll);
            }
        }
        throw new AssertionError("no tab " + status);
    }

    /** The row of the order whose first goods has this name. */
    static View row(LinearLayout rows, String goodsName) {
        // Only the first row with that title is returned; null means no row shows the goods, which
        // waitFor uses to see a row appear or leave.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.goods_title_tv);
            if (goodsName.equals(title.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JSONObject order(String orderno, String token) throws Exception {
        // A GET with no body; the reply holds the order under "userorder", or carries code 500
        // once the order is deleted.
        return TestSupport.call("userorder/info/" + orderno, "GET", null, token);
    }

    @Test
    public void ordersByStatusAndDetail() throws Exception {
        String token = TestSupport.login("13960000048").getString("token");
        JSONObject addr = new JSONObject().put("contacts", "李四").put("mobile", "13960000048").put("province", "辽宁省")
                .put("city", "大连市").put("county", "金州区").put("detailaddress", "站前街8号").put("defaultflag", "1");
        TestSupport.call("useraddress/save", "POST", addr.toString(), token);
        String addressId = TestSupport.call("useraddress/list", "POST", "", token).getJSONObject("page")
                .getJSONArray("list").getJSONObject(0).getString("id");
        // This order is cancelled at once, so the all tab later shows it as closed and only the
        // second order awaits payment.
        TestSupport.call("userorder/cancelorder/" + placeOrder(token, "71"), "POST", "", token);
        // The second order carries the saved address id, which the detail screen shows as the full
        // address.
        String orderno = TestSupport.call("userorder/save", "POST", "{\"addressid\":\"" + addressId
                + "\",\"goods\":[{\"goodsid\":\"72\",\"goodsnum\":\"1\",\"prodcategory\":\"杂粮\"}]}", token)
                .getJSONObject("data").getString("orderno");

        YzscMyOrderActivity activity = openOrders(1);
        LinearLayout waitPay = rows(activity, "0");
        waitFor(() -> waitPay.getChildCount() == 1);
        assertEquals("东北小米", text(waitPay.getChildAt(0), R.id.goods_title_tv));
        assertEquals("等待买家付款", text(waitPay.getChildAt(0), R.id.order_status_tv));
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(0);
        // The all tab lists both the closed order and the unpaid one.
        LinearLayout all = rows(activity, "");
        waitFor(() -> all.getChildCount() == 2);
        assertEquals("订单关闭", text(row(all, "五常大米"), R.id.order_status_tv));

        waitPay.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(YzscOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        View detail = Robolectric.buildActivity(YzscOrderDetailActivity.class, started).setup().get().getWindow().getDecorView();
        // The detail fills in after its reply arrives, so a non-empty phone field marks it as
        // loaded.
        waitFor(() -> text(detail, R.id.tel_tv).length() > 0);
        assertEquals("订单编号：" + orderno, text(detail, R.id.order_no_tv));
        assertEquals("等待买家付款", text(detail, R.id.order_status_tv));
        assertEquals("东北小米", text(detail, R.id.goods_title_tv));
        assertEquals("辽宁省大连市金州区站前街8号", text(detail, R.id.detail_addr_tv));

        // the search icon searches my orders by goods name
        activity.findViewById(R.id.search_iv).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("yzscorder", search.getStringExtra("type"));
        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.search_et)).setText("小米");
        searchActivity.findViewById(R.id.search_btn).performClick();
        ListView found = searchActivity.findViewById(R.id.result_lv);
        waitFor(() -> found.getAdapter().getCount() == 1);
        // Each search result reads the goods name, a newline, then the order number line.
        assertEquals("东北小米\n订单编号：" + orderno, found.getAdapter().getItem(0));
    }

    /**
     * What the WeChat app starts after a pay: WXPayEntryActivity with the PayResp's fields and the extras of WeChat's
     * message channel, which the SDK's handleIntent checks (its token, and a checksum of content, version and sender).
     */
    private static Intent weChatPayResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response's fields, including errCode, into the extras the intent
        // carries.
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
        String content = "weixin://pay", sender = "com.tencent.mm";
        int version = 638058496;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", version);
        intent.putExtra("_mmessage_appPackage", sender);
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, sender));
        return intent;
    }

    @Test
    public void payStaysUnpaidUntilWeChatReportsItPaid() throws Exception {
        String token = TestSupport.login("13960000047").getString("token");
        String orderno = placeOrder(token, "71");
        YzscMyOrderActivity activity = openOrders(1);
        LinearLayout waitPay = rows(activity, "0");
        waitFor(() -> waitPay.getChildCount() == 1);
        // Pay shows a progress dialog while the prepay request is made.
        waitPay.getChildAt(0).findViewById(R.id.pay_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在请求付款...", text(progress.getWindow().getDecorView(), R.id.dialog_title_tv));
        // the prepay reply goes to the WeChat SDK, which finds no WeChat app: no pay result comes back
        waitFor(() -> !progress.isShowing());
        // paystatus "0" confirms the order stays unpaid when no pay result comes back.
        assertEquals("0", order(orderno, token).getJSONObject("userorder").getString("paystatus"));
        assertEquals(1, waitPay.getChildCount());
        // No toast is shown when the hand-off to WeChat fails.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // WeChat's result: not paid (the user went back), the order stays; paid, it leaves 待付款
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayResult(-2)).setup().get();
        // errCode -2, the SDK's user-cancel code, leaves the order in place once the result screen
        // finishes.
        waitFor(result::isFinishing);
        assertEquals(1, waitPay.getChildCount());
        // A second pay is requested, and its dialog is awaited before the success result is
        // delivered.
        waitPay.getChildAt(0).findViewById(R.id.pay_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayResult(0)).setup();
        // errCode 0 reports success, and the order's row then leaves the awaiting-payment tab.
        waitFor(() -> waitPay.getChildCount() == 0);
    }

    @Test
    public void cancelConfirmReceiptAndDelete() throws Exception {
        // cancel: orders of one's own awaiting payment; on coming back to the tab it shows each order once
        String token = TestSupport.login("13960000049").getString("token");
        // Both orders belong to the same user, so the all tab holds two rows.
        placeOrder(token, "72");
        String orderno = placeOrder(token, "71");
        YzscMyOrderActivity mine = Robolectric.buildActivity(YzscMyOrderActivity.class, new Intent()).setup().get();
        LinearLayout all = rows(mine, "");
        waitFor(() -> all.getChildCount() == 2);
        row(all, "五常大米").findViewById(R.id.cancel_order_btn).performClick();
        // Cancelling asks for confirmation in a dialog, and its confirm button sends the cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> all.getChildCount() == 1);
        // The cancelled order stays on the server with status 0.
        assertEquals(0, order(orderno, token).getJSONObject("userorder").getInt("status"));
        ViewPager pager = mine.findViewById(R.id.view_pager);
        // Leaving the tab and coming back reloads it; the count of 2 shows the reload replaced the
        // rows rather than appending duplicates.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        waitFor(() -> row(all, "五常大米") != null);
        assertEquals(2, all.getChildCount());
        assertEquals("订单关闭", text(row(all, "五常大米"), R.id.order_status_tv));

        // confirm receipt and delete: only the data's shipped order can be received
        String dataToken = TestSupport.login("13800000001").getString("token");
        // Tab index 3 lists status "2", orders shipped and awaiting receipt.
        YzscMyOrderActivity activity = openOrders(3);
        LinearLayout waitReceive = rows(activity, "2");
        waitFor(() -> row(waitReceive, "丹东草莓") != null);
        row(waitReceive, "丹东草莓").findViewById(R.id.confirm_receive_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> row(waitReceive, "丹东草莓") == null);
        // receiptstatus "1" shows the receipt was recorded on the server.
        assertEquals("1", order("20240503090000133", dataToken).getJSONObject("userorder").getString("receiptstatus"));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(4);
        // Tab index 4 lists status "3", where the received order now shows as 交易成功.
        LinearLayout done = rows(activity, "3");
        waitFor(() -> row(done, "丹东草莓") != null);
        assertEquals("交易成功", text(row(done, "丹东草莓"), R.id.order_status_tv));
        row(done, "丹东草莓").findViewById(R.id.del_order_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> row(done, "丹东草莓") == null);
        // Once the order is deleted, its info request replies with code 500.
        assertEquals(500, order("20240503090000133", dataToken).getInt("code"));
    }

    @Test
    public void paySignIsTheMd5OfTheSortedParameters() {
        // TreeMap keeps the keys sorted as appid, noncestr, package, which is the order in which
        // they are joined for the sign.
        SortedMap<String, Object> parameters = new TreeMap<>();
        parameters.put("package", "Sign=WXPay");
        parameters.put("noncestr", "n1");
        parameters.put("appid", "wx1");
        // MD5 of "appid=wx1&noncestr=n1&package=Sign=WXPay&key=YOUR_WX_API_KEY", whose third byte is 0x07
        assertEquals("706F07F7579487333492E9645F5EA6C8", YzscMyOrderFragment.createSign(parameters));
    }
}
