package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tt.love_agriculture.Model.AppartcleModel;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

// J35: write an experience post with a photo (an empty text is refused) and find it in the list.
@RunWith(RobolectricTestRunner.class)
public class JyfxSaveActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void writesAPostThatTheListShows() throws Exception {
        TestSupport.login("13920000012");
        JyfxActivity jyfx = Robolectric.setupActivity(JyfxActivity.class);
        final ListView list = (ListView) jyfx.findViewById(R.id.jyfxLV);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        jyfx.findViewById(R.id.addBtn).performClick();
        Intent write = shadowOf(jyfx).getNextStartedActivity();
        assertEquals(JyfxSaveActivity.class.getName(), write.getComponent().getClassName());
        final JyfxSaveActivity form = Robolectric.buildActivity(JyfxSaveActivity.class, write).setup().get();

        form.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((GridView) form.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File img = new File(form.getCacheDir(), "bag.jpg");
        FileOutputStream out = new FileOutputStream(img);
        out.write(new byte[]{5, 6, 7});
        out.close();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        Field f = JyfxSaveActivity.class.getDeclaredField("picMap");
        f.setAccessible(true);
        final Map<?, ?> picMap = (Map<?, ?>) f.get(form);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !picMap.isEmpty();
            }
        });

        ((EditText) form.findViewById(R.id.descET)).setText("J35 梨树疏花疏果的体会");
        form.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing() && list.getAdapter().getCount() > 0
                        && "J35 梨树疏花疏果的体会".equals(((AppartcleModel) list.getAdapter().getItem(0)).getContent());
            }
        });
        assertEquals(picMap.values().iterator().next(), ((AppartcleModel) list.getAdapter().getItem(0)).getAttachment());
    }
}
