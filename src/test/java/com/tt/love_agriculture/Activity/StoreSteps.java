package com.tt.love_agriculture.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** Steps the store screens' tests share: the area menu in R.id.liner, the store type, the image picker. */
final class StoreSteps {
    private StoreSteps() {
    }

    /** Picks province, city and district by name in the area menu the screen has just shown. */
    static void pickArea(FragmentActivity activity, String... names) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.liner).getView();
        for (int level = 0; level < names.length; level++) {
            final ListView lv = (ListView) menu.getChildAt(level);
            final String name = names[level];
            TestSupport.waitFor(() -> position(lv, name) >= 0);
            lv.performItemClick(null, position(lv, name), 0);
        }
    }

    private static int position(ListView lv, String name) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (name.equals(lv.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the store type whose row has that id in the type screen the screen has just opened for a result. */
    static void pickType(Activity activity, int typeRowId) {
        Intent typeIntent = shadowOf(activity).getNextStartedActivity();
        ShopTypeActivity type = Robolectric.buildActivity(ShopTypeActivity.class, typeIntent).setup().get();
        type.findViewById(typeRowId).performClick();
        shadowOf(activity).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
    }

    /** Answers the image picker the screen has just opened with one picture file. */
    static void pickPicture(Activity activity, String fileName) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File file = new File(activity.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
