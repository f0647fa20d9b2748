/*
 * Finds a list entry by its visible text and clicks it the way a tap would, either in the newest
 * popup menu or in the three area lists. Both paths go through pick, which polls until the entry
 * is present, so it also handles lists that fill asynchronously or only after the previous level
 * is chosen.
 */
package com.tt.love_agriculture.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Taps an entry as a user would: in the latest popup menu, or in the area menu shown in R.id.liner. */
final class XcbstPicks {
    private XcbstPicks() {
    }

    static void fromPopup(String name) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pick((ListView) popup.getContentView().findViewById(R.id.menulist), name);
    }

    static void fromAreaMenu(final FragmentActivity activity, String province, String city, String district) throws Exception {
        // The menu fragment may not be attached yet, so findFragmentById is polled until it
        // returns non-null.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.liner) != null);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.liner);
        ViewGroup lists = (ViewGroup) menu.getView();
        // Children 0, 1 and 2 of the fragment's root are taken as the province, city and district
        // lists, and are picked in that order.
        pick((ListView) lists.getChildAt(0), province);
        pick((ListView) lists.getChildAt(1), city);
        pick((ListView) lists.getChildAt(2), district);
    }

    private static void pick(ListView list, String name) throws Exception {
        // A missing adapter or a missing entry gives -1, so the wait keeps polling until the entry
        // exists.
        TestSupport.waitFor(() -> indexOf(list, name) >= 0);
        int i = indexOf(list, name);
        list.performItemClick(null, i, i);
    }

    private static int indexOf(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows backed by a Map are matched on their "item" value and other rows on the item
            // itself, so a row {item=沈阳市} matches "沈阳市"; a null item never matches.
            if (name.equals(item instanceof Map ? ((Map<?, ?>) item).get("item") : item)) {
                return i;
            }
        }
        return -1;
    }
}
