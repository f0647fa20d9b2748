/*
 * Drives LoginActivity under Robolectric against the server reached through TestSupport. A phone
 * is first registered with an SMS code read back from TestSupport.server(), then the login form is
 * filled in and clicked. A login counts as successful when the activity finishes, usrInfo holds
 * the phone, token and id, the token is accepted by a later call, and TIMManager reports the
 * stored id as its login user. logIn repeats that flow for other tests, and tapWord finds a view
 * by its visible text. Each test runs under the TestSupport.settle rule.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.Activity.RegisterActivityTest.toastIs;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.tencent.imsdk.TIMManager;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

// Log in with phone and password (a wrong password refused), which also signs into the IM; WeChat login with
// no WeChat app installed; from the login screen, its 注册 link.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void loginStoresTheTokenAndUser() throws Exception {
        String phone = "13910000002";
        TestSupport.call("sms/sendcode", "POST", "mobile=" + phone + "&codeType=0", null);
        // The password holds & and +, so it is URL-encoded in the form body; unencoded, & would
        // start a new field and + would be read as a space. The form below gets the raw text, so
        // the screen has to encode it itself for the right password to log in.
        TestSupport.call("register", "POST", "mobile=" + phone + "&password=" + java.net.URLEncoder.encode("pw&00+2", "UTF-8") + "&code=" + TestSupport.server().lastSmsCode(phone), null);
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.phoneET)).setText(phone);
        ((EditText) activity.findViewById(R.id.passWordET)).setText("wrong");
        // The wrong password must be refused with the toast first; the activity stays open, so the
        // same instance is reused for the second try.
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(toastIs("手机号或密码错误"));

        ((EditText) activity.findViewById(R.id.passWordET)).setText("pw&00+2");
        activity.findViewById(R.id.loginBtn).performClick();
        // The reply comes back later, so the test polls until the activity finishes instead of
        // asserting at once.
        waitFor(() -> activity.isFinishing());
        SharedPreferences usrInfo = activity.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        assertEquals(phone, usrInfo.getString("phonenumber", ""));
        // The stored token is checked by using it: a call made with it must come back with code
        // 200.
        assertEquals(200, TestSupport.call("goldcoin/count", "POST", "", usrInfo.getString("token", "")).getInt("code"));
        final String id = usrInfo.getString("id", "");
        // The IM sign-in completes on its own schedule, so it is awaited separately, keyed on the
        // id saved in usrInfo.
        waitFor(() -> id.equals(TIMManager.getInstance().getLoginUser()));
    }

    /** Registers the phone with the server stand-in and logs in on LoginActivity, which also signs into the IM; gives the user's id. */
    public static String logIn(String phone) throws Exception {
        TestSupport.call("sms/sendcode", "POST", "mobile=" + phone + "&codeType=0", null);
        // Every user made here gets the fixed password 123456, which must match the text typed
        // into passWordET below.
        TestSupport.call("register", "POST", "mobile=" + phone + "&password=123456&code=" + TestSupport.server().lastSmsCode(phone), null);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.phoneET)).setText(phone);
        ((EditText) activity.findViewById(R.id.passWordET)).setText("123456");
        activity.findViewById(R.id.loginBtn).performClick();
        final SharedPreferences usrInfo = activity.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // Both conditions are polled together, so this returns only once the screen has finished
        // and the IM login user equals the stored id, and callers can use IM features straight
        // away.
        waitFor(() -> activity.isFinishing() && usrInfo.getString("id", "").equals(TIMManager.getInstance().getLoginUser()));
        return usrInfo.getString("id", "");
    }

    @Test
    public void weChatLoginWithoutTheAppSaysSo() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // With no app installed, the click only shows a toast; the check runs without waiting, so
        // the toast must appear during the click itself and the screen must stay open.
        activity.findViewById(R.id.ivWeixin).performClick();
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerLinkIsFoundByItsWord() {
        // The link is found by its visible text rather than by a view id.
        Intent next = tapWord(Robolectric.setupActivity(LoginActivity.class), "注册");
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The extra must be present and equal to 2; the default of 0 makes a missing extra fail
        // the check.
        assertEquals(2, next.getIntExtra("style", 0));
    }

    /** Taps the one view that shows the word and returns the screen it opened. */
    static Intent tapWord(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view in the decor tree whose text contains the word,
        // ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a second view containing the word, such as a longer
        // label, fails the test instead of tapping the wrong view.
        assertEquals(1, found.size());
        // performClick returns true only when a click listener was set and called.
        assertTrue(found.get(0).performClick());
        // Robolectric records started activities instead of launching them; this takes the most
        // recent one, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
