/*
 * Drives the app's home tab inside MainActivity against the server. Before each test the server is
 * set up, the static current city is cleared, storage permission is granted and MainActivity is
 * built, with home holding the view of its first fragment. The tests cover the located district
 * and the weather, picking an area through three lists, the sections loaded from the server, and
 * the grid and links. opens checks each started Intent and builds the screen it names; rows and
 * texts gather a list's visible text for the waits.
 */
package com.tt.love_agriculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.FindZJActivity;
import com.tt.love_agriculture.Activity.FindZJPersonalActivity;
import com.tt.love_agriculture.Activity.JyfxActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.NsptActivity;
import com.tt.love_agriculture.Activity.NyjtActivity;
import com.tt.love_agriculture.Activity.RnqzActivity;
import com.tt.love_agriculture.Activity.SearchHomeActivity;
import com.tt.love_agriculture.Activity.TwzxActivity;
import com.tt.love_agriculture.Activity.TwzxDetailActivity;
import com.tt.love_agriculture.Activity.XcbstActivity;
import com.tt.love_agriculture.Activity.XcbstGoodsDetailActivity;
import com.tt.love_agriculture.Activity.YzscHomeActivity;
import com.tt.love_agriculture.Activity.ZxCommentActivity;
import com.tt.love_agriculture.Adapter.MainConstant;
import com.tt.love_agriculture.TencentIM.ui.ConversationActivity;
import com.tt.love_agriculture.view.MySwipeRefreshLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The home tab's weather, area, sections and the screens it opens.
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    /**
     * Built fresh before each test, so no test sees another's screen.
     */
    private MainActivity main;
    /**
     * The view of MainActivity's first fragment, which all lookups through text go through.
     */
    private View home;

    /** A new start of the app (no city located yet) on a phone where storage was allowed at an earlier start. */
    @Before
    public void startMainScreen() {
        TestSupport.server();
        // currentCity is static and survives between tests, so it is cleared here so that each
        // test starts with no city.
        MainConstant.currentCity = null;
        // The grant is made before MainActivity is built, so the home tab finds the permission
        // already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private TextView text(int id) {
        return (TextView) home.findViewById(id);
    }

    // The location stand-in's district on the area button, the server's weather for its city in the pull-down header
    @Test
    public void pullingDownShowsTheLocalWeather() throws Exception {
        TestSupport.waitFor(() -> "和平区".equals(text(R.id.chooseAreaBtn).getText().toString()));
        // a storage dialog closed without an answer counts as a refusal
        main.getSupportFragmentManager().getFragments().get(0).onRequestPermissionsResult(101, new String[0], new int[0]);
        final MySwipeRefreshLayout swipe = (MySwipeRefreshLayout) home.findViewById(R.id.swipeToLoadLayout);
        // The refresh is set again on every poll, so a reply that arrives after the first
        // pull-down is still picked up.
        TestSupport.waitFor(() -> {
            swipe.setRefreshing(true);
            return "沈阳".equals(text(R.id.gps_city_tv).getText().toString());
        });
        // The temperature and wind come from the same weather reply as the city, so they are read
        // once the city shows.
        assertEquals("18℃", text(R.id.current_temp_tv).getText().toString());
        assertEquals("西南风:3级", text(R.id.wind_tv).getText().toString());
    }

    // Choosing province, city and district puts the district on the button and keeps it as the city
    @Test
    public void choosingAnAreaKeepsTheDistrict() throws Exception {
        TestSupport.waitFor(() -> "和平区".equals(text(R.id.chooseAreaBtn).getText().toString()));
        home.findViewById(R.id.chooseAreaBtn).performClick();
        // Running the main looper's pending work lets the area menu be added to liner before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) ((ViewGroup) home.findViewById(R.id.liner)).getChildAt(0);
        pick((ListView) menu.getChildAt(0), "辽宁省");
        pick((ListView) menu.getChildAt(1), "沈阳市");
        pick((ListView) menu.getChildAt(2), "铁西区");
        // Lets the last pick's work finish before the button, the saved city and the closed menu
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("铁西区", text(R.id.chooseAreaBtn).getText().toString());
        // The district is saved under the key city in the address preferences.
        assertEquals("铁西区", main.getSharedPreferences("address", Context.MODE_PRIVATE).getString("city", ""));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.liner)).getChildCount());
    }

    private static void pick(final ListView list, final String name) throws Exception {
        // The wait matches name as a substring of the list's joined text, while the click below
        // needs an exact item match; if no item equals name, nothing is clicked.
        TestSupport.waitFor(() -> list.getAdapter() != null && rows(list).contains(name));
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    // Banner, recommended experts, latest questions, supply and demand, hot groups, each row opening its screen
    @Test
    public void sectionsAreFilledFromTheServer() throws Exception {
        // what the server holds now (other tests add records): the first record of each section's request
        final int news = TestSupport.call("cms/list", "POST", "order=1&articleclassid=6373877939343196160", null)
                .getJSONObject("page").getJSONArray("list").length();
        // The first recommended expert's realname, read from the server's reply at test time.
        final String expert = TestSupport.call("expert/listtop", "POST", "service=recommend", null)
                .getJSONArray("data").getJSONObject(0).getString("realname");
        final String question = TestSupport.call("apparticle/list", "POST", "typeid=CS", null)
                .getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("content");
        // At most three supply records, the same page size the section is expected to show.
        final JSONArray listings = TestSupport.call("bast/list", "POST", "order=1&page=1&limit=3", null)
                .getJSONObject("data").getJSONArray("list");
        // A GET with its query in the path and no body or token.
        final String group = TestSupport.call("txgroup/search?keyword=&page=1&limit=5", "GET", null, null)
                .getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("groupname");
        final ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        final AdapterView<?> experts = (AdapterView<?>) home.findViewById(R.id.tjzjGV);
        final AdapterView<?> questions = (AdapterView<?>) home.findViewById(R.id.newInfo_Listview);
        final AdapterView<?> supply = (AdapterView<?>) home.findViewById(R.id.ssgqLV);
        final AdapterView<?> groups = (AdapterView<?>) home.findViewById(R.id.rnqzLV);
        // Every section must be filled in the same poll; the contains checks run on each row's
        // joined text, so a partial text match is enough.
        TestSupport.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == news
                && rows(experts).contains(expert) && rows(questions).contains(question)
                && rows(supply).contains(listings.getJSONObject(0).getString("productname"))
                && rows(groups).contains(group));
        // The supply list shows exactly as many rows as the server returned for that request.
        assertEquals(listings.length(), supply.getCount());
        banner.getChildAt(0).performClick();
        // opens also builds the detail screen from the Intent, so the test fails if that screen
        // cannot start with these extras.
        assertTrue(opens(main, TwzxDetailActivity.class).hasExtra("id"));
        experts.performItemClick(null, 0, 0);
        assertTrue(opens(main, FindZJPersonalActivity.class).hasExtra("zjModel"));
        questions.performItemClick(null, 0, 0);
        assertTrue(opens(main, ZxCommentActivity.class).hasExtra("host"));
        supply.performItemClick(null, 0, 0);
        assertTrue(opens(main, XcbstGoodsDetailActivity.class).hasExtra("XcbstGoodsDetail"));
        // Without a logged-in user the group row opens LoginActivity, and its extras are not
        // checked.
        groups.performItemClick(null, 0, 0);
        opens(main, LoginActivity.class);
    }

    // The home grid's eight cells, their labels whole, and the page's links open their screens (groups ask to log in first)
    @Test
    public void gridCellsAndLinksOpenTheirScreens() {
        // The expected screen for each grid cell in display order; the fourth cell opens
        // LoginActivity.
        Class<?>[] cells = {FindZJActivity.class, TwzxActivity.class, NyjtActivity.class, LoginActivity.class,
                YzscHomeActivity.class, NsptActivity.class, XcbstActivity.class, JyfxActivity.class};
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridView);
        // Idling lets the grid lay out its children, so getChildAt returns a view for every cell.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < cells.length; i++) {
            // each label shows whole, on one line
            assertEquals(1, ((TextView) grid.getChildAt(i).findViewById(R.id.text)).getLineCount());
            // Each cell is clicked and its screen checked in turn, so a wrong screen at any cell
            // stops the loop there.
            grid.performItemClick(null, i, i);
            opens(main, cells[i]);
        }
        home.findViewById(R.id.homeSearchBtn).performClick();
        opens(main, SearchHomeActivity.class);
        home.findViewById(R.id.msgBtn).performClick();
        opens(main, ConversationActivity.class);
        home.findViewById(R.id.tjMoreTV).performClick();
        opens(main, FindZJActivity.class);
        home.findViewById(R.id.gqMoreTV).performClick();
        opens(main, XcbstActivity.class);
        home.findViewById(R.id.rnqzTitle).performClick();
        opens(main, RnqzActivity.class);
        home.findViewById(R.id.zxMoreTV).performClick();
        // This link starts no screen; it turns MainActivity's pager to page 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The screen the last click started, brought up with the Intent it was given. */
    static Intent opens(Activity from, Class<?> screen) {
        // The Intent started by the last click; Robolectric records it without launching anything.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup creates, starts and resumes the screen, so an exception raised there fails the
        // test.
        Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup();
        return next;
    }

    /** The text shown in every row of a list or grid. */
    private static String rows(AdapterView<?> list) {
        // Each row is built with getView and no recycled view, so rows not yet laid out are read
        // too; every TextView's text ends with a newline.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), shown);
        }
        return shown.toString();
    }

    private static void texts(View view, StringBuilder shown) {
        // Any TextView subclass, such as a Button, adds its text as well.
        if (view instanceof TextView) {
            shown.append(((TextView) view).getText()).append('\n');
        }
        // Walks the children depth first, so nested text is gathered in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
