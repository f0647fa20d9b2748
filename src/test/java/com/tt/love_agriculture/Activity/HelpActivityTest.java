package com.tt.love_agriculture.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tt.love_agriculture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J11: the help menu's rows open their pages.
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Test
    public void rowsOpenTheirHelpPages() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        activity.findViewById(R.id.rl_help_one).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownLoadApkActivity.class.getName(), download.getComponent().getClassName());
        activity.findViewById(R.id.rl_help_two).performClick();
        Intent coins = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoldCoinMethodActivity.class.getName(), coins.getComponent().getClassName());
        Robolectric.buildActivity(GoldCoinMethodActivity.class, coins).setup();
    }
}
