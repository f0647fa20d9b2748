/*
 * Changes the password from the account-and-security menu. SettingSafeActivity opens
 * SettingSetPwActivity, where the old and new passwords are entered and submitted. The resulting
 * dialog's positive button must lead to LoginActivity, and a server login with the new password
 * must succeed.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


// Settings › account and security › change password; the dialog sends the user to log in again.
@RunWith(RobolectricTestRunner.class)
public class SettingSetPwActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void changesThePasswordFromTheSafetyMenu() throws Exception {
        String phone = "13910000005";
        TestSupport.login(phone);
        SettingSafeActivity safe = Robolectric.setupActivity(SettingSafeActivity.class);
        safe.findViewById(R.id.setPwBtn).performClick();
        Intent next = shadowOf(safe).getNextStartedActivity();
        // The safety menu's setPwBtn must start SettingSetPwActivity, which is then built from
        // that same intent.
        assertEquals(SettingSetPwActivity.class.getName(), next.getComponent().getClassName());

        SettingSetPwActivity activity = Robolectric.buildActivity(SettingSetPwActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.ypwd_et)).setText("123456");
        ((EditText) activity.findViewById(R.id.xpwd_et)).setText("new0005");
        // The old password field gets 123456, the password the account has from TestSupport.login;
        // the submit answers asynchronously, so the test waits for the dialog.
        activity.findViewById(R.id.modifyBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive click queued, so the start of
        // LoginActivity is recorded before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A 200 login with new0005 shows the server now holds the new password.
        assertEquals(200, TestSupport.call("login", "POST", "mobile=" + phone + "&password=new0005", null).getInt("code"));
    }
}
