/*
 * Drives the address screens against the server. One address is saved through the API, and a
 * second is added through AddNewAddrActivity. Then an address is edited, the default is moved, and
 * both are deleted; each step is checked in the manage screen's rows and in the server's list. The
 * steps share one token and must run in this order, since each relies on the rows the one before
 * left. Started activities are built from the intents the manage screen recorded, and finishEdit
 * hands their results back.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Add (an empty phone is refused), edit, set the default and delete shipping addresses.
@RunWith(RobolectricTestRunner.class)
public class AddrManageActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Set at the start of the test and used by serverList to read that user's addresses.
     */
    private String token;

    private JSONArray serverList() throws Exception {
        // Reads the user's addresses from the server; the assertions below expect the default
        // address at index 0.
        return TestSupport.call("useraddress/list", "POST", "", token).getJSONObject("page").getJSONArray("list");
    }

    private String rowText(LinearLayout rows, int pos, int id) {
        // Reads one TextView from the row at pos; rows are direct children of the container, not
        // adapter items.
        return ((TextView) rows.getChildAt(pos).findViewById(id)).getText().toString();
    }

    /** Runs the add/edit screen the manage screen started and hands its result back. */
    private void finishEdit(AddrManageActivity manage, Intent started, AddNewAddrActivity edit) throws Exception {
        // right_btn saves; waiting for isFinishing covers an asynchronous save before the result
        // is read.
        edit.findViewById(R.id.right_btn).performClick();
        waitFor(edit::isFinishing);
        // Activities built by hand do not pass results to each other, so the edit screen's code
        // and intent are given to the manage screen here.
        shadowOf(manage).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void addEditSetDefaultAndDelete() throws Exception {
        token = TestSupport.login("13960000053").getString("token");
        // The first address is saved through the API as not default, so the screen starts with one
        // row.
        TestSupport.call("useraddress/save", "POST", "{\"contacts\":\"老王\",\"mobile\":\"13960000053\",\"province\":\"北京市\","
                + "\"city\":\"北京市\",\"county\":\"海淀区\",\"detailaddress\":\"中关村大街1号\",\"defaultflag\":\"0\"}", token);

        AddrManageActivity manage = Robolectric.buildActivity(AddrManageActivity.class, new Intent()).setup().get();
        LinearLayout rows = manage.findViewById(R.id.addr_content_ll);
        waitFor(() -> rows.getChildCount() == 1);

        // add, the empty phone first
        manage.findViewById(R.id.add_addr_btn).performClick();
        Intent addIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        // The add screen is built from the exact intent the manage screen started, so it sees the
        // same extras.
        AddNewAddrActivity add = Robolectric.buildActivity(AddNewAddrActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.receive_contact_et)).setText("张三");
        ((EditText) add.findViewById(R.id.detail_addr_tv)).setText("中华路100号");
        add.findViewById(R.id.right_btn).performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.tel_et)).setText("13960000053");
        // The area picker may not be ready at once, so the click is repeated until its dialog is
        // showing.
        waitFor(() -> {
            add.findViewById(R.id.area_tv).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // The positive button accepts the picker's initial choice, which the next wait expects to
        // read 辽宁省沈阳市和平区.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "辽宁省沈阳市和平区".equals(((TextView) add.findViewById(R.id.area_tv)).getText().toString()));
        // Ticking the default box puts the new address first with 默认地址, and the address saved
        // through the API drops to row 1.
        add.findViewById(R.id.set_default_addr_cb).performClick();
        finishEdit(manage, addIntent, add);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("张三", rowText(rows, 0, R.id.contact_name_tv));
        assertEquals("默认地址", rowText(rows, 0, R.id.default_tv));
        assertEquals("设为默认地址", rowText(rows, 1, R.id.default_tv));

        // edit the contact only: the area stays
        rows.getChildAt(0).findViewById(R.id.addr_edit_btn).performClick();
        Intent editIntent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddNewAddrActivity edit = Robolectric.buildActivity(AddNewAddrActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.receive_contact_et)).setText("张小三");
        // Only the contact name changes; the area picked earlier must survive, checked in the row
        // text and in the stored county.
        finishEdit(manage, editIntent, edit);
        assertEquals("张小三", rowText(rows, 0, R.id.contact_name_tv));
        assertEquals("辽宁省沈阳市和平区中华路100号", rowText(rows, 0, R.id.detail_addr_tv));
        JSONObject stored = serverList().getJSONObject(0);
        assertEquals("张小三", stored.getString("contacts"));
        assertEquals("和平区", stored.getString("county"));

        // make the other address the default
        rows.getChildAt(1).findViewById(R.id.default_tv).performClick();
        // Tapping 设为默认地址 on row 1 moves the default to 老王, and the server then lists that address
        // first with defaultflag 1.
        waitFor(() -> "默认地址".equals(rowText(rows, 1, R.id.default_tv)));
        assertEquals("设为默认地址", rowText(rows, 0, R.id.default_tv));
        assertEquals("老王", serverList().getJSONObject(0).getString("contacts"));
        assertEquals("1", serverList().getJSONObject(0).getString("defaultflag"));
        assertEquals("0", serverList().getJSONObject(1).getString("defaultflag"));

        // delete one, then the other: each dialog deletes its own row
        rows.getChildAt(0).findViewById(R.id.addr_del_btn).performClick();
        // Each delete opens its own confirmation dialog; confirming the latest one must remove
        // that row and its server record, leaving 1 and then 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, serverList().length());
        rows.getChildAt(0).findViewById(R.id.addr_del_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> rows.getChildCount() == 0);
        assertEquals(0, serverList().length());
    }
}
