/*
 * Drives the Q&A list fragment against the test server. Posts are seeded through the save call,
 * and the fragment is attached to a bare activity. Each filter is set through its own widget, then
 * the list is scrolled to pull the next page. Row counts are read from the adapter and polled,
 * because rows arrive asynchronously. The second test checks that favourite and like state
 * survives a row being bound again.
 */
package com.tt.love_agriculture;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tt.love_agriculture.Util.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


// The Q&A list with its text, type and area filters, each paged.
@RunWith(RobolectricTestRunner.class)
public class ZXZXFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Saves one question as the given user. The body is built by plain concatenation, so content,
     * type and location must hold no quote or backslash.
     */
    private static void post(String token, String content, String qatype, String location) throws Exception {
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"" + content + "\",\"typeid\":\"CS\",\"qatype\":\""
                + qatype + "\",\"location\":\"" + location + "\",\"attachment\":\"\",\"eid\":\"1\"}", token);
    }

    /**
     * Polls until the adapter holds exactly count rows. A page that loads too many rows fails as
     * surely as one that loads too few.
     */
    private static void waitForRows(final ListView lv, final int count) throws Exception {
        TestSupport.waitFor(() -> lv.getAdapter().getCount() == count);
    }

    /**
     * Sets off the list's load-more. It selects the last row and lets the main looper run the work
     * that queued. It then calls the scroll-state callback by hand with the idle state, as a
     * finished scroll would.
     */
    private static void scrollToEnd(LoadMoreListView lv) {
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The expected counts trace a page size of ten. The text matches all fifteen seeded posts (10,
     * then 15 after one scroll). The first kind keeps the thirteen plus the other-area post (10,
     * then 14), and the district then leaves the thirteen (10, then 13).
     */
    @Test
    public void textTypeAndAreaFiltersArePaged() throws Exception {
        String token = TestSupport.login("13920000003").getString("token");
        // Thirteen posts share one type and one district, enough to need a second page at every
        // filter step.
        for (int i = 0; i < 13; i++) {
            post(token, "zxzx苹果 " + i, "病虫害", "辽宁省,沈阳市,沈河区");
        }
        // One post differs only in type and one only in area, so each filter removes exactly one
        // of them.
        post(token, "zxzx苹果 其他分类", "栽培管理", "辽宁省,沈阳市,沈河区");
        post(token, "zxzx苹果 其他地区", "病虫害", "辽宁省,大连市,金州区");

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZXZXFragment fragment = ZXZXFragment.newInstance("");
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final LoadMoreListView list = (LoadMoreListView) fragment.getView().findViewById(R.id.zxzxLV);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);

        EditText search = (EditText) fragment.getView().findViewById(R.id.search_et);
        search.setText("zxzx苹果");
        // The search is fired through the editor action, as the keyboard's done key would fire it.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 15);

        fragment.getView().findViewById(R.id.kindBtn).performClick();
        // The kind picker opens as a popup window, and Robolectric keeps the latest one. Its list
        // holds four kinds.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView kinds = (ListView) popup.getContentView().findViewById(R.id.popu_lv);
        assertEquals(4, kinds.getAdapter().getCount());
        // Picking a kind restarts paging from the first page, hence ten rows again before the
        // scroll.
        kinds.performItemClick(null, 0, 0);
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 14);

        fragment.getView().findViewById(R.id.areaBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The area menu is the first child of the container and holds the province, city and
        // district lists in that order. Each list fills only after its parent level is picked, so
        // every level is awaited.
        ViewGroup menu = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.liner)).getChildAt(0);
        final ListView provinces = (ListView) menu.getChildAt(0);
        final ListView cities = (ListView) menu.getChildAt(1);
        final ListView districts = (ListView) menu.getChildAt(2);
        TestSupport.waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 0);
        provinces.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        // At least two districts must load, because the second entry is the one clicked and then
        // confirmed by the button text.
        TestSupport.waitFor(() -> districts.getAdapter() != null && districts.getAdapter().getCount() > 1);
        districts.performItemClick(null, 1, 1);
        assertEquals("沈河区", ((android.widget.Button) fragment.getView().findViewById(R.id.areaBtn)).getText().toString());
        waitForRows(list, 10);
        scrollToEnd(list);
        waitForRows(list, 13);
    }

    @Test
    public void favouriteAndLikeStayWhenTheRowIsBoundAgain() throws Exception {
        TestSupport.login("13920000003");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZXZXFragment fragment = ZXZXFragment.newInstance("");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) fragment.getView().findViewById(R.id.zxzxLV);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // A row built by the adapter with no recycled view stands in for the visible one. Its
        // clicks go through the listeners the adapter set on it.
        View row = list.getAdapter().getView(0, null, list);
        RadioButton fav = (RadioButton) row.findViewById(R.id.scImage);
        // The starting counts are read from the row text, so the assertions below hold whatever
        // counts the post already had.
        int favs = Integer.parseInt(fav.getText().toString());
        int likes = Integer.parseInt(((TextView) row.findViewById(R.id.dzTimeTV)).getText().toString());
        fav.performClick();
        row.findViewById(R.id.dzImage).performClick();

        // the list is bound again, as after scrolling away and back
        row = list.getAdapter().getView(0, row, list);
        // Passing the same row back as the recycled view makes the adapter bind it again from its
        // data. Checked boxes and counts one higher show the taps were kept in that data, not only
        // in the widgets.
        assertTrue(((RadioButton) row.findViewById(R.id.scImage)).isChecked());
        assertEquals("" + (favs + 1), ((RadioButton) row.findViewById(R.id.scImage)).getText().toString());
        assertTrue(((RadioButton) row.findViewById(R.id.dzImage)).isChecked());
        assertEquals("" + (likes + 1), ((TextView) row.findViewById(R.id.dzTimeTV)).getText().toString());
    }
}
