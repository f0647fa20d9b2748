/*
 * Checks the app's start path: the manifest's launch intent resolves to SpaActivity, and its timed
 * handoff opens MainActivity. The clock is advanced by hand on the main looper to pin the delay at
 * 3000 ms, and the main screen is then built from the started intent.
 */
package com.tt.love_agriculture.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.tt.love_agriculture.MainActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

// The start: the manifest's launcher is the splash, which opens the main screen after its delay.
@RunWith(RobolectricTestRunner.class)
public class SpaActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void launcherSplashOpensTheMainScreenAfterItsDelay() {
        // Starts the test server the splash and main screens talk to.
        TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SpaActivity.class.getName(), launch.getComponent().getClassName());
        SpaActivity splash = Robolectric.buildActivity(SpaActivity.class, launch).setup().get();
        // After 2900 ms nothing has started yet. Another 100 ms, 3000 ms in all, starts the main
        // screen, so the delay falls after 2900 ms and by 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself, so going back does not return to it.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.item_myself).performClick();
        // The "myself" tab selects ViewPager page 4.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
