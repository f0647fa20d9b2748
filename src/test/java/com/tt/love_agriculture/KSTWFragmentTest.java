package com.tt.love_agriculture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.ChooseZjActivity;
import com.tt.love_agriculture.Activity.FindZJQuestionTypeActivity;
import com.tt.love_agriculture.Activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// A question asked from the quick-question tab (Tab2); without login it asks to log in first.
@RunWith(RobolectricTestRunner.class)
public class KSTWFragmentTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    // A question on the tab: a type, an expert and a photo (its pick result reaches the tab through MainActivity), then publish
    @Test
    public void asksAQuestionFromTheTab() throws Exception {
        JSONObject login = TestSupport.login("13980000301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_find).performClick();
        // Index 2 is where this tab sits in the fragment manager's list; the cast fails if the
        // tabs are put in another order.
        KSTWFragment form = (KSTWFragment) main.getSupportFragmentManager().getFragments().get(2);
        View tab = form.getView();

        tab.findViewById(R.id.qeTypeImg).performClick();
        pickFirst(main, FindZJQuestionTypeActivity.class, R.id.typeGV);
        assertEquals("病虫害", ((TextView) tab.findViewById(R.id.questionTypeTV)).getText().toString());
        tab.findViewById(R.id.toChooseZjImg).performClick();
        // The expert id is read from the picker's own result intent, so the later eid check
        // compares against what the form was actually handed.
        String expertId = pickFirst(main, ChooseZjActivity.class, R.id.chooseZjLV).getStringExtra("zjInfoid");

        ((AdapterView<?>) tab.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The grid's first cell asks for a picture for result; its request intent is kept so the
        // reply can be tied to that same request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File img = new File(main.getCacheDir(), "grape.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // picMap is private, so reflection reads it; it fills only when the upload reply arrives,
        // which is why the next line polls instead of asserting at once.
        Field uploads = KSTWFragment.class.getDeclaredField("picMap");
        uploads.setAccessible(true);
        final Map<?, ?> picMap = (Map<?, ?>) uploads.get(form);
        TestSupport.waitFor(() -> !picMap.isEmpty());

        ((EditText) tab.findViewById(R.id.descET)).setText("葡萄叶片卷曲发黄怎么办？");
        tab.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful publish the pager is back on page 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The server is searched by type and a content prefix with the user's token, and the first
        // entry of page.list is taken as the question just asked.
        JSONObject asked = TestSupport.call("apparticle/list", "POST", "typeid=CS&content=葡萄叶片卷曲", login.getString("token"))
                .getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals("病虫害", asked.getString("qatype"));
        assertEquals(expertId, asked.getString("eid"));
        // The stored attachment must equal the value the tab put in picMap for its one picture.
        assertEquals(picMap.values().iterator().next(), asked.getString("attachment"));
        assertEquals(login.getJSONObject("data").getString("id"), asked.getString("userid"));
    }

    @Test
    public void publishingWithoutLoginOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = main.getSupportFragmentManager().getFragments().get(2).getView();
        ((EditText) tab.findViewById(R.id.descET)).setText("玉米叶子发红");
        tab.findViewById(R.id.publishTV).performClick();
        // With no login stored, the click shows the toast and starts LoginActivity rather than
        // publishing.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Brings up the picker the last tap asked a result from, takes its first row with OK and hands the result back. */
    private static Intent pickFirst(MainActivity main, Class<? extends Activity> picker, int listId) throws Exception {
        // getNextStartedActivity pops the request the previous tap started; the picker is built
        // from that same intent so it sees the same extras.
        Intent request = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(picker, request).setup().get();
        final AdapterView<?> rows = (AdapterView<?>) screen.findViewById(listId);
        // The picker's rows come from the server, so the first row can't be clicked until the
        // adapter has entries.
        TestSupport.waitFor(() -> rows.getCount() > 0);
        rows.performItemClick(null, 0, 0);
        screen.findViewById(R.id.okTV).performClick();
        // The picker's result code and intent go to MainActivity as the answer to the original
        // request; the intent is also returned so callers can read its extras.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }
}
