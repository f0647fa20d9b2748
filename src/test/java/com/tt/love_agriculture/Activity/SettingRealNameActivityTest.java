/*
 * Real-name verification. With only the ID number entered, the submit shows the empty-name tip at
 * once. Once a name is added, the submit sends both, and the server's user record, read back
 * through a login, must hold the name and ID number as typed.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


// Real-name verification; an empty name is refused before anything is sent.
@RunWith(RobolectricTestRunner.class)
public class SettingRealNameActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void sendsNameAndIdCard() throws Exception {
        String phone = "13910000007";
        TestSupport.login(phone);
        SettingRealNameActivity activity = Robolectric.setupActivity(SettingRealNameActivity.class);
        ((EditText) activity.findViewById(R.id.idcard_et)).setText("210102199001011234");
        activity.findViewById(R.id.ok_bt).performClick();
        // The tip is checked straight after the click with no wait, so the empty name must be
        // caught before any request is made.
        assertEquals(activity.getString(R.string.tip_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.name_et)).setText("王五");
        activity.findViewById(R.id.ok_bt).performClick();
        // The dialog marks that the server has answered; only then is the user record read back.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The login reply's data object carries the user record, so logging in again with 123456,
        // the password from TestSupport.login, is how the test reads realname and idcard.
        JSONObject user = TestSupport.call("login", "POST", "mobile=" + phone + "&password=123456", null).getJSONObject("data");
        assertEquals("王五", user.getString("realname"));
        assertEquals("210102199001011234", user.getString("idcard"));
    }
}
