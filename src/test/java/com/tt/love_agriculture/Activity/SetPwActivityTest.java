/*
 * Resets a forgotten password through SetPwActivity. The account is first registered directly
 * against the server, and the screen is reached by tapping 忘记密码 on LoginActivity through
 * LoginActivityTest.tapWord. A code is then sent from the screen and entered together with the new
 * password, and a login with the new password must succeed. Toast waits reuse
 * RegisterActivityTest.toastIs.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.Activity.RegisterActivityTest.toastIs;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// From the login screen's 忘记密码, reset a forgotten password with the texted code; the new password then logs in.
@RunWith(RobolectricTestRunner.class)
public class SetPwActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void resetsThePasswordByTextedCode() throws Exception {
        String phone = "13910000004";
        // The account is created by calling sms/sendcode and then register with the code the
        // server recorded, so only the reset itself goes through the UI.
        TestSupport.call("sms/sendcode", "POST", "mobile=" + phone + "&codeType=0", null);
        TestSupport.call("register", "POST", "mobile=" + phone + "&password=pw0004&code=" + TestSupport.server().lastSmsCode(phone), null);
        // tapWord returns the intent that tapping the word started, and SetPwActivity is built
        // from that intent.
        Intent forgot = LoginActivityTest.tapWord(Robolectric.setupActivity(LoginActivity.class), "忘记密码");
        SetPwActivity activity = Robolectric.buildActivity(SetPwActivity.class, forgot).setup().get();
        ((EditText) activity.findViewById(R.id.phoneET)).setText(phone);
        activity.findViewById(R.id.sendCodeBtn).performClick();
        waitFor(toastIs("发送成功"));
        ((EditText) activity.findViewById(R.id.codeET)).setText(TestSupport.server().lastSmsCode(phone));
        ((EditText) activity.findViewById(R.id.pwET)).setText("new0004");
        activity.findViewById(R.id.commitBtn).performClick();
        waitFor(toastIs("密码修改成功"));
        // A 200 login with new0004 shows the server replaced pw0004.
        assertEquals(200, TestSupport.call("login", "POST", "mobile=" + phone + "&password=new0004", null).getInt("code"));
    }
}
