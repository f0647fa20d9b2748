/*
 * Drives the video home fragment against the server. The first test checks the tab strip, opens a
 * video's detail screen from the grid and from the banner, finds the page fragment behind a
 * category tab and its list, and follows "more" into MoreVideoActivity. The second test hands a
 * fresh fragment to TestSupport.leaveBeforeReplies, which covers leaving the tab before its
 * category request returns.
 */
package com.tt.love_agriculture.Fragment;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.github.wanglu1209.bannerlibrary.Banner;
import com.tt.love_agriculture.Activity.MoreVideoActivity;
import com.tt.love_agriculture.Activity.MoreVideoFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.yxanv2.shipin.ShipinDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The video tab shows the recommended videos with a banner, one tab per video category, and "more".
@RunWith(RobolectricTestRunner.class)
public class ShiPinHomeFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void browseVideosRecommendedByCategoryAndMore() throws Exception {
        TestSupport.server();
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ShiPinHomeFragment home = ShiPinHomeFragment.newInstance();
        // commitNow attaches the fragment at once, so its views are found through the activity
        // right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        final TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Four tabs: 推荐 first, then the categories from the server.
        TestSupport.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("种植技术", tabs.getTabAt(1).getText());

        // 推荐: the video grid and the banner, each opening the video's detail screen
        final GridView grid = activity.findViewById(R.id.tuiJianGV);
        // At least two videos, and the checks below use only the first one.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShipinDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The first recommended video has id 105, and the same id is expected from the banner's
        // first page below.
        assertEquals("105", detail.getStringExtra("id"));
        assertEquals("李华", detail.getStringExtra("name"));
        // The banner's first child is its ViewPager, whose page views are clicked directly.
        final ViewPager bannerPages = (ViewPager) ((Banner) activity.findViewById(R.id.banner)).getChildAt(0);
        // The pager creates its page views only after an adapter is set, so both are awaited
        // before clicking.
        TestSupport.waitFor(() -> bannerPages.getAdapter() != null && bannerPages.getChildCount() > 0);
        bannerPages.getChildAt(0).performClick();
        assertEquals("105", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // a category tab, one of the tab's own pages, lists that category's videos
        tabs.getTabAt(1).select();
        // Holds the found list across polls, because the lambda can only capture an effectively
        // final variable.
        final ListView[] category = new ListView[1];
        TestSupport.waitFor(() -> {
            // The category page fragment exists only once the pager creates it after the tab is
            // selected, so the child fragments are rescanned each poll and matched by their
            // "state" argument.
            for (Fragment f : home.getChildFragmentManager().getFragments())
                if (f instanceof MoreVideoFragment && "种植技术".equals(f.getArguments().getString("state")) && f.getView() != null)
                    category[0] = f.getView().findViewById(R.id.listView);
            return category[0] != null && category[0].getAdapter().getCount() == 2;
        });

        activity.findViewById(R.id.more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreVideoActivity.class.getName(), more.getComponent().getClassName());
        // The started Intent is used to build the screen, so its tab strip shows what that Intent
        // leads to.
        final MoreVideoActivity moreVideo = Robolectric.buildActivity(MoreVideoActivity.class, more).setup().get();
        final TabLayout moreTabs = moreVideo.findViewById(R.id.tab_layout);
        TestSupport.waitFor(() -> moreTabs.getTabCount() == 3);
        // The more screen's first tab is the first category, so its three tabs are the home tabs
        // without 推荐.
        assertEquals("种植技术", moreTabs.getTabAt(0).getText());
    }

    @Test
    public void leavingTheVideoTabBeforeItsCategoriesArrive() throws Exception {
        TestSupport.leaveBeforeReplies(ShiPinHomeFragment.newInstance());
    }
}
