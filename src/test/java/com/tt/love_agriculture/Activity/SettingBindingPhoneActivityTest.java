/*
 * Changes the bound phone. From SettingSafeActivity, the binding screen opens showing the current
 * number; the number is replaced and passed on as the "phone" extra to
 * SettingBindingPhoneCodeActivity. That screen has a code sent to the new number. Entering the
 * code without pressing any button completes the binding: a dialog appears, usrInfo's phonenumber
 * becomes the new number, and the server accepts a login with it.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


// Account and security › bind phone: change the bound number with the code texted to the new one.
@RunWith(RobolectricTestRunner.class)
public class SettingBindingPhoneActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void bindsANewPhoneWithItsTextedCode() throws Exception {
        final String newPhone = "13910000016";
        TestSupport.login("13910000006");
        SettingSafeActivity safe = Robolectric.setupActivity(SettingSafeActivity.class);
        safe.findViewById(R.id.bindingPhoneBtn).performClick();
        // The same local next is reused for each screen's started intent, each consumed by
        // getNextStartedActivity before the next one is read.
        Intent next = shadowOf(safe).getNextStartedActivity();
        SettingBindingPhoneActivity bind = Robolectric.buildActivity(SettingBindingPhoneActivity.class, next).setup().get();
        EditText phoneEt = (EditText) bind.findViewById(R.id.bind_phone_et);
        // The field opens filled with the number the account logged in with.
        assertEquals("13910000006", phoneEt.getText().toString());
        bind.findViewById(R.id.txt_linear).performClick();
        phoneEt.setText(newPhone);
        bind.findViewById(R.id.bindingPhoneBtn).performClick();
        next = shadowOf(bind).getNextStartedActivity();
        // The new number, not the old one, must be passed on to the code screen.
        assertEquals(newPhone, next.getStringExtra("phone"));

        SettingBindingPhoneCodeActivity code = Robolectric.buildActivity(SettingBindingPhoneCodeActivity.class, next).setup().get();
        // The code screen sends the code by itself when it opens, so the test waits until the
        // server has recorded one for the new number.
        waitFor(() -> TestSupport.server().lastSmsCode(newPhone) != null);
        ((EditText) code.findViewById(R.id.verify_code_et)).setText(TestSupport.server().lastSmsCode(newPhone));
        // Only the text is set and no button is pressed: the code screen acts on the entered text,
        // and the dialog marks that the binding has answered.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(newPhone, code.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("phonenumber", ""));
        // 123456 is the password the account has from TestSupport.login, and it must now work with
        // the new number.
        assertEquals(200, TestSupport.call("login", "POST", "mobile=" + newPhone + "&password=123456", null).getInt("code"));
    }
}
