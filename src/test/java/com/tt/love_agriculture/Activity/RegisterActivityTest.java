/*
 * Drives the registration screen against the TestSupport server: it sends a code, tries to
 * register with a code that cannot be the real one, then registers with the real one. Finally it
 * checks the new password through the server's login endpoint. toastIs turns the latest toast's
 * text into a condition for TestSupport.waitFor, and SetPwActivityTest reuses it.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

// Register with the texted code (a wrong code refused), then log in with the new password.
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void registersWithTheTextedCodeAndOpensLogin() throws Exception {
        final String phone = "13910000001";
        TestSupport.server();
        // The screen is built from an explicit intent so the "style" extra of 1 is in place before
        // onCreate runs; setup() then takes the activity through to resumed.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("style", 1);
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.phoneET)).setText(phone);
        activity.findViewById(R.id.sendCodeBtn).performClick();
        // Sending the code is asynchronous, so the test waits for the 发送成功 toast before it reads
        // the code the server recorded.
        waitFor(toastIs("发送成功"));
        ((EditText) activity.findViewById(R.id.pwET)).setText("pw0001");

        // The wrong code is "000000" unless that is the real code, in which case it is "111111",
        // so the two always differ. For example, a real code of "000000" gives "111111", and any
        // other real code gives "000000".
        String code = TestSupport.server().lastSmsCode(phone);
        ((EditText) activity.findViewById(R.id.codeET)).setText("000000".equals(code) ? "111111" : "000000");
        activity.findViewById(R.id.registerBtn).performClick();
        // The second attempt reuses the same screen, phone and password; only the code field
        // changes between the two clicks.
        waitFor(toastIs("验证码错误"));

        ((EditText) activity.findViewById(R.id.codeET)).setText(code);
        activity.findViewById(R.id.registerBtn).performClick();
        // A successful registration shows as the activity finishing with LoginActivity as its next
        // started activity. The login call then confirms the password was stored as typed, because
        // it expects code 200.
        waitFor(() -> activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(200, TestSupport.call("login", "POST", "mobile=" + phone + "&password=pw0001", null).getInt("code"));
    }

    /**
     * Builds a condition for waitFor that is true once the most recent toast reads exactly the
     * given text. Because the comparison is text.equals(...), a different toast or a null latest
     * text yields false, and waitFor keeps polling.
     */
    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
