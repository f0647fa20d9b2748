package com.tt.love_agriculture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.FavoriteActivity;
import com.tt.love_agriculture.Activity.FollowActivity;
import com.tt.love_agriculture.Activity.GoldDetailActivity;
import com.tt.love_agriculture.Activity.HelpActivity;
import com.tt.love_agriculture.Activity.LoginActivity;
import com.tt.love_agriculture.Activity.MyJyfxActivity;
import com.tt.love_agriculture.Activity.MyPublishActivity;
import com.tt.love_agriculture.Activity.MyZxzxActivity;
import com.tt.love_agriculture.Activity.RPListActivity;
import com.tt.love_agriculture.Activity.RegisterShopActivity;
import com.tt.love_agriculture.Activity.RnqzActivity;
import com.tt.love_agriculture.Activity.SignActivity;
import com.tt.love_agriculture.Activity.SqzjActivity;
import com.tt.love_agriculture.TencentIM.ui.ConversationActivity;
import com.tt.love_agriculture.yxanv2.diary.MyDiaryActivity;
import com.tt.love_agriculture.yxanv2.kecheng.KechengActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The "My" tab: the user's name after logging in from it and the daily sign-in; each menu row opens its screen.
@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    /**
     * Selects the My tab through its bottom item, then returns the view of the fragment at index
     * 4; the index ties this helper to the tab order.
     */
    private static View tab(MainActivity main) {
        main.findViewById(R.id.item_myself).performClick();
        return main.getSupportFragmentManager().getFragments().get(4).getView();
    }

    // An expert logs in from the tab (name, the expert's own rows) and taps 签到: the sign-in popup opens, the tab
    // then shows the day's coins and 已签到, and a second tap is turned away
    @Test
    public void logsInFromTheTabAndSignsInOnce() throws Exception {
        String phone = "13980000201";
        String token = TestSupport.login(phone).getString("token");
        // Saving an expert record under this user's token is what gives the account the expert
        // rows checked at the end.
        TestSupport.call("expert/save", "POST", "{\"realname\":\"赵丰\"}", token);
        // Clearing usrInfo removes what TestSupport.login stored, so the tab starts logged out and
        // the login has to go through its own button.
        RuntimeEnvironment.getApplication().getSharedPreferences("usrInfo", 0).edit().clear().commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = tab(main);
        tab.findViewById(R.id.loginTV).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.phoneET)).setText(phone);
        ((EditText) login.findViewById(R.id.passWordET)).setText("123456");
        login.findViewById(R.id.loginBtn).performClick();
        // LoginActivity finishes when its login reply is handled; waitFor keeps the main looper
        // running until then.
        TestSupport.waitFor(login::isFinishing);
        // The test relies on this pause and resume to make the tab reload with the user just
        // stored.
        controller.pause().resume();
        final TextView gold = (TextView) tab.findViewById(R.id.goldNumTV);
        final TextView sign = (TextView) tab.findViewById(R.id.sign_tv);
        // Waits until the server has been quiet for 100 ms, so the tab's reload requests are done
        // before the sign button is tapped.
        TestSupport.waitFor(() -> TestSupport.server().quietFor(100));
        sign.performClick();
        final Intent[] popup = new Intent[1];   // after the tab's storage permission request, queued on resume
        // Each poll pops one started intent, and intents with no component are passed over, so the
        // loop moves on until one names a screen.
        TestSupport.waitFor(() -> (popup[0] = shadowOf(main).getNextStartedActivity()) != null && popup[0].getComponent() != null);
        assertEquals(SignActivity.class.getName(), popup[0].getComponent().getClassName());
        // Building SignActivity lets the popup send its own request; nothing more is done with it.
        Robolectric.buildActivity(SignActivity.class, popup[0]).setup();
        TestSupport.waitFor(() -> TestSupport.server().quietFor(100));   // the popup's coin request
        // A second pause and resume makes the tab reload, and the wait then expects 5 coins and
        // the 已签到 label.
        controller.pause().resume();
        TestSupport.waitFor(() -> "金币数量：5".equals(gold.getText().toString()) && "已签到".equals(sign.getText().toString()));
        // A second tap on the same day gets only the refusal toast.
        sign.performClick();
        assertEquals("今日已签到，请明天再来", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, ((TextView) tab.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_user).getVisibility());
        ListView menu = (ListView) tab.findViewById(R.id.myHomeLV);
        // click throws if a row is missing, so these three taps also check that the expert's rows
        // are present.
        click(menu, "农友问答");
        HomeFragmentTest.opens(main, ConversationActivity.class);
        click(menu, "课程管理");
        HomeFragmentTest.opens(main, KechengActivity.class);
        click(menu, "力推产品");
        HomeFragmentTest.opens(main, RPListActivity.class);
    }

    // A logged-in user's rows each open their screen; the shop row asks the server first
    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        TestSupport.login("13980000202");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(main);
        ListView menu = (ListView) tab.findViewById(R.id.myHomeLV);
        // rows and screens are parallel arrays: the i-th title must open the i-th activity, so
        // both must change together.
        String[] rows = {"申请专家", "在线咨询", "经验分享", "我的发布", "群组", "收藏", "关注", "我的日记", "我的留言", "金币明细"};
        Class<?>[] screens = {SqzjActivity.class, MyZxzxActivity.class, MyJyfxActivity.class, MyPublishActivity.class,
                RnqzActivity.class, FavoriteActivity.class, FollowActivity.class, MyDiaryActivity.class,
                ConversationActivity.class, GoldDetailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu, rows[i]);
            HomeFragmentTest.opens(main, screens[i]);
        }
        // 店铺管理 is kept out of the loop because its screen opens only after a server reply.
        click(menu, "店铺管理");
        // the row asks the server for the store first (the home tab's storage permission request is already queued)
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent() != null);
        HomeFragmentTest.opens(main, RegisterShopActivity.class);
        // 帮助 sits in a separate list, helpLV, below the main menu.
        click((ListView) tab.findViewById(R.id.helpLV), "帮助");
        HomeFragmentTest.opens(main, HelpActivity.class);
    }

    // On the phone's screen the menu's last row is cut off until the page is dragged up; then it shows whole and opens
    @Test
    public void lastMenuRowShowsWholeAfterDraggingThePage() throws Exception {
        TestSupport.login("13980000203");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScrollView page = (ScrollView) tab(main);
        // Idling the main looper runs layout, so the rows exist and have sizes before they are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) page.findViewById(R.id.myHomeLV);
        View last = menu.getChildAt(menu.getChildCount() - 1);
        // Every row is laid out as a child, so the last child is the last row.
        assertEquals(menu.getCount(), menu.getChildCount());
        assertEquals("金币明细", ((TextView) last.findViewById(R.id.itemName)).getText().toString());
        // Before the drag, the 金币明细 row is not wholly inside the ScrollView's visible window.
        assertFalse(TestSupport.shownWhole(page, last));
        long t = SystemClock.uptimeMillis();
        // Eleven events make one drag: DOWN at i=0, MOVEs for 1 to 9 and UP at 10, 20 ms apart. y
        // starts 5 px above the page's bottom and drops 60 px a step. On an 800 px page it runs
        // from 795 to 195, a 600 px swipe upward that scrolls the page toward its end.
        for (int i = 0; i <= 10; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, page.getHeight() - 5 - i * 60, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the drag, both the last menu row and the help list must lie wholly inside the
        // window.
        assertTrue(TestSupport.shownWhole(page, last) && TestSupport.shownWhole(page, page.findViewById(R.id.helpLV)));
        last.performClick();
        HomeFragmentTest.opens(main, GoldDetailActivity.class);
    }

    /** Taps the menu row with that title. */
    private static void click(ListView menu, String title) {
        // Each row view is made anew by the adapter, so rows that aren't laid out are matched too;
        // the match is on the itemName text.
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (title.equals(((TextView) row.findViewById(R.id.itemName)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Getting here means no row has that title, which fails the test.
        throw new AssertionError("no row " + title);
    }
}
