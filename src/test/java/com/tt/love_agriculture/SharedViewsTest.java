package com.tt.love_agriculture;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tt.love_agriculture.Adapter.GridViewAdapter;
import com.tt.love_agriculture.Adapter.PictureSelectorConfig;
import com.tt.love_agriculture.Adapter.PlusImageActivity;
import com.tt.love_agriculture.Model.Area;
import com.tt.love_agriculture.address.CascadingMenuFragment;
import com.tt.love_agriculture.address.DBhelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import interfaces.CascadingMenuViewOnSelectListener;
import stubserver.StubServer;

// Shared layer 1: the area picker hands the chosen area to its caller; a picked image reaches the caller's grid.
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    private void waitFor(ListView lv, int minCount) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (lv.getAdapter() != null && lv.getAdapter().getCount() >= minCount) return;
            Thread.sleep(50);
        }
        fail("list never filled");
    }

    @Test
    public void areaPickerReturnsChosenArea() throws Exception {
        StubServer.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout liner = new FrameLayout(activity);
        liner.setId(R.id.liner);
        activity.setContentView(liner);
        final Area[] chosen = new Area[1];
        CascadingMenuFragment f = CascadingMenuFragment.getInstance();
        f.setMenuItems(new DBhelper(activity).getProvince());
        f.setMenuViewOnSelectListener(new CascadingMenuViewOnSelectListener() {
            @Override
            public void getValue(Area area) {
                chosen[0] = area;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.liner, f).commitNow();
        android.view.ViewGroup menu = (android.view.ViewGroup) f.getView();
        ListView p = (ListView) menu.getChildAt(0), c = (ListView) menu.getChildAt(1), d = (ListView) menu.getChildAt(2);
        assertEquals("辽宁省", p.getAdapter().getItem(0));
        p.performItemClick(null, 0, 0);
        waitFor(c, 2);
        assertEquals("沈阳市", c.getAdapter().getItem(0));
        c.performItemClick(null, 0, 0);
        waitFor(d, 3);
        d.performItemClick(null, 1, 1);
        assertEquals("沈河区", chosen[0].getName());
        assertEquals("210103", chosen[0].getCode());
        assertEquals("辽宁省", activity.getSharedPreferences("addressInfo", 0).getString("first", ""));
        assertEquals("沈阳市", activity.getSharedPreferences("addressInfo", 0).getString("second", ""));

        // null province list: the menu loads it itself
        CascadingMenuFragment g = CascadingMenuFragment.getInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.liner, g).commitNow();
        waitFor((ListView) ((android.view.ViewGroup) g.getView()).getChildAt(0), 2);
    }

    @Test
    public void pickedImageReachesGridAndPreviewDeletes() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GridView gv = new GridView(activity);
        activity.setContentView(gv);
        ArrayList<String> list = new ArrayList<>();
        GridViewAdapter adapter = new GridViewAdapter(activity, list);
        gv.setAdapter(adapter);
        assertEquals(1, adapter.getCount());
        PictureSelectorConfig.initMultiConfig(activity, 5);
        Intent req = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, req.getAction());
        File img = new File(activity.getCacheDir(), "a.jpg");
        FileOutputStream o = new FileOutputStream(img); o.write(new byte[]{1, 2, 3}); o.close();
        Intent result = new Intent().setData(Uri.fromFile(img));
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(result);
        for (LocalMedia m : picked) if (m.isCompressed()) list.add(m.getCompressPath());
        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getCount());
        assertEquals(img.getAbsolutePath(), adapter.getItem(0));
        assertNotNull(adapter.getView(0, null, gv));
        assertNotNull(adapter.getView(1, null, gv));
        list.addAll(Arrays.asList("b", "c", "d", "e"));
        adapter.notifyDataSetChanged();
        assertEquals(5, adapter.getCount());

        Intent i = new Intent(activity, PlusImageActivity.class);
        i.putStringArrayListExtra("img_list", new ArrayList<>(Arrays.asList("x", "y")));
        i.putExtra("position", 1);
        PlusImageActivity plus = Robolectric.buildActivity(PlusImageActivity.class, i).setup().get();
        assertEquals("2/2", ((android.widget.TextView) plus.findViewById(R.id.position_tv)).getText().toString());
        plus.findViewById(R.id.delete_btn).performClick();
        assertEquals(11, shadowOf(plus).getResultCode());
        assertEquals(Arrays.asList("x"), shadowOf(plus).getResultIntent().getStringArrayListExtra("img_list"));
        assertEquals("1/1", ((android.widget.TextView) plus.findViewById(R.id.position_tv)).getText().toString());
        plus.findViewById(R.id.delete_btn).performClick();
        assertTrue(plus.isFinishing());
        assertEquals(0, shadowOf(plus).getResultIntent().getStringArrayListExtra("img_list").size());
    }
}
