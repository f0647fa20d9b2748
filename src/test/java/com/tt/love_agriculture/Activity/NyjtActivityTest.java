/*
 * Goes from the category tabs of NyjtActivity to an expert, then the expert's course list, then an
 * audio course whose single section is played. The tabs come from a reply, so their count is
 * awaited. The expert list is found by scanning the fragment manager for the NyjtHomeFragment
 * whose info argument names the selected tab and whose view exists. Playback runs on Robolectric's
 * ShadowMediaPlayer, which is given a duration for the section's audio URL before play, so that
 * the player dialog can show the length.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Fragment.NyjtHomeFragment;
import com.tt.love_agriculture.Model.ZJModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.yxanv2.yinpin.NyjtYinpinDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// 农业讲堂 lists by course category the experts who teach it; an expert's audio course opens and a section plays, showing its length.
@RunWith(RobolectricTestRunner.class)
public class NyjtActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void listenToAnExpertsAudioCourse() throws Exception {
        TestSupport.login("13940000032");
        final NyjtActivity home = Robolectric.buildActivity(NyjtActivity.class).setup().get();
        final TabLayout tabs = home.findViewById(R.id.tab_layout);
        // All four tabs must load before the one at index 2 is selected.
        TestSupport.waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("植物保护", tabs.getTabAt(2).getText());
        tabs.getTabAt(2).select();
        // A one-element array lets the lambda hand back the view it finds, since a lambda can only
        // capture effectively final locals.
        final ListView[] experts = new ListView[1];
        TestSupport.waitFor(() -> {
            // Several fragments can exist at once, so the one for 植物保护 is matched by its argument,
            // and its view must already be created before the list is read from it.
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof NyjtHomeFragment && "植物保护".equals(f.getArguments().getString("info")) && f.getView() != null)
                    experts[0] = f.getView().findViewById(R.id.swipe_target);
            // If several fragments match, the last one wins; the wait ends only when that list
            // holds exactly one expert.
            return experts[0] != null && experts[0].getAdapter().getCount() == 1;
        });
        assertEquals("李华", ((ZJModel) experts[0].getAdapter().getItem(0)).getRealname());
        experts[0].performItemClick(null, 0, 0);
        Intent courses = shadowOf(home).getNextStartedActivity();

        NyjtVideoListActivity list = Robolectric.buildActivity(NyjtVideoListActivity.class, courses).setup().get();
        final ListView courseList = list.findViewById(R.id.common_lv);
        TestSupport.waitFor(() -> courseList.getAdapter() != null && courseList.getAdapter().getCount() > 0);
        courseList.performItemClick(null, 0, 0);
        Intent course = shadowOf(list).getNextStartedActivity();
        assertEquals("106", course.getStringExtra("id"));

        final NyjtYinpinDetailsActivity detail = Robolectric.buildActivity(NyjtYinpinDetailsActivity.class, course).setup().get();
        ListView page = detail.findViewById(R.id.listView);
        // The sections list is inside the header of the page's list, so the header view is fetched
        // through the HeaderViewListAdapter at position 0.
        View header = ((HeaderViewListAdapter) page.getAdapter()).getView(0, null, page);
        final ListView sections = header.findViewById(R.id.yp_list);
        TestSupport.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 1);
        // This URL must match the data source the section plays, because ShadowMediaPlayer takes
        // the duration from the media registered under that data source.
        String audio = TestSupport.base() + "files/audio-107.wav";
        // 250000 ms is 250 s, that is 4 min 10 s, which the dialog must show as 00:04:10; the
        // second argument is a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(250000, 0));
        sections.getAdapter().getView(0, null, sections).findViewById(R.id.txt_play).performClick();
        final DialogFragment[] player = new DialogFragment[1];
        TestSupport.waitFor(() -> {
            // The dialog is found by its fragment tag, and 暂停 on its play button shows that
            // playback has started.
            player[0] = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("PlaybackDialogFragment");
            return player[0] != null && "暂停".equals(((TextView) player[0].getDialog().findViewById(R.id.play_btn)).getText().toString());
        });
        assertEquals("00:04:10", ((TextView) player[0].getDialog().findViewById(R.id.file_length_text_view)).getText().toString());
    }
}
