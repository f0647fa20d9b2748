package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tt.love_agriculture.Adapter.PlusImageActivity;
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

// Write an experience post with a photo (an empty text is refused; a photo deleted in its preview is left out) and find it in the list.
@RunWith(RobolectricTestRunner.class)
public class JyfxSaveActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void writesAPostThatTheListShows() throws Exception {
        TestSupport.login("13920000012");
        JyfxActivity jyfx = Robolectric.setupActivity(JyfxActivity.class);
        final ListView list = (ListView) jyfx.findViewById(R.id.jyfxLV);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        jyfx.findViewById(R.id.addBtn).performClick();
        Intent write = shadowOf(jyfx).getNextStartedActivity();
        assertEquals(JyfxSaveActivity.class.getName(), write.getComponent().getClassName());
        final JyfxSaveActivity form = Robolectric.buildActivity(JyfxSaveActivity.class, write).setup().get();

        form.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // two photos picked, the second deleted in its preview: the grid keeps the first and the add cell
        GridView grid = form.findViewById(R.id.gridView);
        String kept = pick(form, grid, "bag.jpg");
        pick(form, grid, "leaf.jpg");
        // publishing while a photo still uploads waits for it
        ((EditText) form.findViewById(R.id.descET)).setText("梨树疏花疏果的体会");
        form.findViewById(R.id.publishTV).performClick();
        assertEquals("图片正在上传，请稍后再发布", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent preview = shadowOf(form).getNextStartedActivityForResult().intent;
        Parcel handedOn = Parcel.obtain();   // the system hands the preview a copy of the list, not the form's own
        preview.writeToParcel(handedOn, 0);
        handedOn.setDataPosition(0);
        PlusImageActivity plus = Robolectric.buildActivity(PlusImageActivity.class, Intent.CREATOR.createFromParcel(handedOn)).setup().get();
        plus.findViewById(R.id.delete_btn).performClick();
        shadowOf(form).receiveResult(preview, shadowOf(plus).getResultCode(), shadowOf(plus).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(kept, grid.getAdapter().getItem(0));
        Field f = JyfxSaveActivity.class.getDeclaredField("picMap");
        f.setAccessible(true);
        final Map<?, ?> picMap = (Map<?, ?>) f.get(form);
        TestSupport.waitFor(() -> picMap.size() == 2);

        form.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(() -> form.isFinishing() && list.getAdapter().getCount() > 0
                        && "梨树疏花疏果的体会".equals(((AppartcleModel) list.getAdapter().getItem(0)).getContent()));
        assertEquals(picMap.get(kept), ((AppartcleModel) list.getAdapter().getItem(0)).getAttachment());
    }

    /** Taps the grid's add cell and answers the picker with a new photo file; gives the file's path. */
    private static String pick(JyfxSaveActivity form, GridView grid, String name) throws Exception {
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        File img = new File(form.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(new byte[]{5, 6, 7});
        }
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        return img.getAbsolutePath();
    }
}
