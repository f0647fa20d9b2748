/*
 * Clicks each row of the help menu and each button of the settings help page, and checks which
 * activity each click starts. The gold coins page is also built, and its help text is checked for
 * the daily sign-in rule and the pointer to 金币明细; its back button must finish it. The two settings
 * detail pages are only set up, which passes if their creation throws nothing.
 */
package com.tt.love_agriculture.Activity;

import com.tt.love_agriculture.TestSupport;
import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tt.love_agriculture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The help menu's rows open their pages (the gold coins page tells how coins are got), and so do the settings
// help page's buttons.
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void rowsOpenTheirHelpPages() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        // The first row starts DownLoadApkActivity, and the intent is read before the next click
        // replaces it.
        activity.findViewById(R.id.rl_help_one).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadApkActivity.class.getName(), download.getComponent().getClassName());
        activity.findViewById(R.id.rl_help_two).performClick();
        Intent coins = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoldCoinMethodActivity.class.getName(), coins.getComponent().getClassName());
        GoldCoinMethodActivity page = Robolectric.buildActivity(GoldCoinMethodActivity.class, coins).setup().get();
        String help = ((TextView) page.findViewById(R.id.help_tv)).getText().toString();
        // Only the opening sentence is pinned exactly; the rest is checked by containment.
        assertTrue(help.startsWith("每日签到：登录后在「我的」页点「签到」，每天可签到一次，每次得 5 金币"));
        assertTrue(help.contains("点「金币明细」"));
        page.findViewById(R.id.backBtn).performClick();
        // Back finishes the page rather than starting another.
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsHelpButtonsOpenTheirPages() {
        SettingHomeActivity home = Robolectric.setupActivity(SettingHomeActivity.class);
        home.findViewById(R.id.helpBtn).performClick();
        // The settings help page is built from the intent the home screen started.
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.hep1Btn).performClick();
        Intent one = shadowOf(help).getNextStartedActivity();
        assertEquals(SettingHelpDetail1Activity.class.getName(), one.getComponent().getClassName());
        Robolectric.buildActivity(SettingHelpDetail1Activity.class, one).setup();
        help.findViewById(R.id.hep2Btn).performClick();
        Intent two = shadowOf(help).getNextStartedActivity();
        assertEquals(SettingHelpDetail2Activity.class.getName(), two.getComponent().getClassName());
        Robolectric.buildActivity(SettingHelpDetail2Activity.class, two).setup();
    }
}
