/*
 * Drives the mall home screen against the server's goods data, finding its two pages by fragment
 * type through page. On the home tab, the first test checks the hot sale order, the load-more
 * toast and the banner size. It then sorts the goods tab by price, filters it through a popup menu
 * and searches it, waiting on each change because the list refills after a server reply. The
 * second test hands a fresh home fragment to TestSupport.leaveBeforeReplies.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.wanglu1209.bannerlibrary.Banner;
import com.tt.love_agriculture.Fragment.YzscGoodsListFragment;
import com.tt.love_agriculture.Fragment.YzscHomeFragment;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.bean.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

// The mall home shows the ad goods in the banner and the hot sale goods, most sold first; the goods tab
// sorts by price, filters by a category and searches by the title box; a goods row shows its stored picture and opens its page.
@RunWith(RobolectricTestRunner.class)
public class YzscHomeActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void homeShowsBannerAndHotSaleAndGoodsAreSortedFilteredSearched() throws Exception {
        TestSupport.server();
        YzscHomeActivity home = Robolectric.buildActivity(YzscHomeActivity.class, new Intent()).setup().get();
        final LinearLayout hot = home.findViewById(R.id.goods_ll);
        // There are three hot sale rows, and the best seller comes first: 丹东草莓, whose id is 73.
        TestSupport.waitFor(() -> hot.getChildCount() == 3);
        assertEquals("丹东草莓", title(hot.getChildAt(0), R.id.goods_title_tv));
        // pulling up for more keeps the hot sale goods and says all are loaded
        ((SwipeToLoadLayout) page(home, YzscHomeFragment.class).getView().findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        TestSupport.waitFor(() -> "商品已全部加载".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at three after loading more, so no row was appended or repeated.
        assertEquals(3, hot.getChildCount());
        // The Banner's first child is its ViewPager, and that pager's adapter count is the number
        // of ad goods, two.
        ViewPager bannerPages = (ViewPager) ((Banner) home.findViewById(R.id.goods_banner)).getChildAt(0);
        assertEquals(2, bannerPages.getAdapter().getCount());
        hot.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(YzscGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("73", ((GoodsBean) detail.getSerializableExtra("GoodsDetail")).id);

        home.findViewById(R.id.mYzspSPRb).performClick();
        // The search box becomes visible once the goods tab is selected.
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_search_et).getVisibility());
        final ListView goods = page(home, YzscGoodsListFragment.class).getView().findViewById(R.id.swipe_target);
        // The adapter can still be null before the first reply, hence the null check.
        TestSupport.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 3);
        home.findViewById(R.id.price_btn).performClick();
        // After the price sort, 东北小米 comes first in the list.
        TestSupport.waitFor(() -> "东北小米".equals(title(goods.getAdapter().getView(0, null, goods), R.id.main_title_tv)));

        home.findViewById(R.id.filter_btn).performClick();
        // The filter menu is added as its own window, so the last view in the window manager's
        // list is taken as its content.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        ListView types = windows.get(windows.size() - 1).findViewById(R.id.menulist);
        // Position 2, the third entry, is the 水果 category; the button then takes it as its label,
        // and one goods remains.
        types.performItemClick(null, 2, 2);
        assertEquals("水果", ((TextView) home.findViewById(R.id.filter_btn)).getText().toString());
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 1);
        assertEquals("丹东草莓", title(goods.getAdapter().getView(0, null, goods), R.id.main_title_tv));

        EditText search = home.findViewById(R.id.title_search_et);
        search.setText("小米");
        // The search is triggered through the editor action, as pressing send on the keyboard
        // does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> "东北小米".equals(title(goods.getAdapter().getView(0, null, goods), R.id.main_title_tv)));
        assertEquals(1, goods.getAdapter().getCount());
        ImageView picture = goods.getAdapter().getView(0, null, goods).findViewById(R.id.goods_iv);
        // Glide is asked for the goods' stored file under the server's base address,
        // files/goods-72.png.
        assertEquals(TestSupport.base() + "files/goods-72.png", pictureOf(picture));
        goods.performItemClick(null, 0, 0);
        GoodsBean bean = (GoodsBean) shadowOf(home).getNextStartedActivity().getSerializableExtra("GoodsDetail");
        assertEquals("72", bean.id);
    }

    @Test
    public void leavingTheMallBeforeItsRepliesArrive() throws Exception {
        TestSupport.leaveBeforeReplies(new YzscHomeFragment());
    }

    /** The address a picture is loaded from (Glide keeps its request on the view). */
    private static Object pictureOf(ImageView view) throws Exception {
        // Reads the private field "model" of the request Glide stores as the view's tag; if the
        // tag has no such field, getDeclaredField throws and fails the test.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the given type; if none is attached, it fails with an
     * AssertionError naming the missing page.
     */
    private static <T extends Fragment> T page(YzscHomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }
}
