/*
 * Two settings checks. Logging out empties token, id and phonenumber in usrInfo and finishes the
 * screen. The agreement entry opens SettingXieyiActivity, whose title is 用户协议 and whose body loads
 * from the server.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


// Settings › log out clears the stored user; settings › user agreement from cms/list and cms/info.
@RunWith(RobolectricTestRunner.class)
public class SettingHomeActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        TestSupport.login("13910000009");
        SettingHomeActivity activity = Robolectric.setupActivity(SettingHomeActivity.class);
        // The logout is checked without waiting, so the preferences must already be cleared and
        // the activity finishing when performClick returns.
        activity.findViewById(R.id.logoutBtn).performClick();
        SharedPreferences usrInfo = activity.getSharedPreferences("usrInfo", Context.MODE_PRIVATE);
        // An empty string is both the default and the expected value, so a removed key and a key
        // set to "" both pass.
        assertEquals("", usrInfo.getString("token", ""));
        assertEquals("", usrInfo.getString("id", ""));
        assertEquals("", usrInfo.getString("phonenumber", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsTheCmsArticle() throws Exception {
        TestSupport.server();
        SettingHomeActivity home = Robolectric.setupActivity(SettingHomeActivity.class);
        // On this screen the agreement entry has the id bindingPhoneBtn, and its click starts the
        // intent that builds SettingXieyiActivity.
        home.findViewById(R.id.bindingPhoneBtn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingXieyiActivity activity = Robolectric.buildActivity(SettingXieyiActivity.class, next).setup().get();
        final TextView text = (TextView) activity.findViewById(R.id.tv_yhxys);
        // The body loads asynchronously, so the test polls until it contains 欢迎使用本应用 before
        // checking the title.
        waitFor(() -> text.getText().toString().contains("欢迎使用本应用"));
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.tv_yhxy)).getText().toString());
    }
}
