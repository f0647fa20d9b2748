/*
 * Opens my mall tab for a logged-in user, taps customer service, and checks that the dialog shows
 * the service number and that its confirm button starts a dial Intent for that number.
 */
package com.tt.love_agriculture.Fragment;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.YzscHomeActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// On my mall page the customer service button shows the service number and its button dials it.
@RunWith(RobolectricTestRunner.class)
public class YzscPersonalFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void customServiceDialsTheServiceNumber() throws Exception {
        // The login comes before the screen is built, so the tab is shown for a logged-in user.
        TestSupport.login("13990000031");
        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.mYzspWDRb).performClick();
        assertEquals("我的商城", ((TextView) home.findViewById(R.id.title_tv)).getText().toString());
        home.findViewById(R.id.custom_service_btn).performClick();

        // The dialog is found as the latest one shown, so no other dialog may open between the tap
        // and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("400-12345678", ((TextView) dialog.findViewById(R.id.dialog_sub_message_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is involved.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-12345678", dial.getDataString());
    }
}
