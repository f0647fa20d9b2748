/*
 * Walks the question form from start to finish. The type and expert pickers are built from the
 * intents the form starts, and their results are fed back by hand. A photo is picked and uploaded,
 * and the published question is read back from the server's list. The second test presses publish
 * on an untouched form and checks that nothing reached the server. Each test logs in as a
 * different user, so the per-user query in the second sees none of the first one's posts.
 */
package com.tt.love_agriculture.yxanv2;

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
import android.widget.TextView;

import com.tt.love_agriculture.Activity.ChooseZjActivity;
import com.tt.love_agriculture.Activity.FindZJQuestionTypeActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// Ask a question with a type, an expert and a photo; an empty question is refused.
@RunWith(RobolectricTestRunner.class)
public class FragmentInCommonActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void questionWithTypeExpertAndPhotoIsStoredAndListed() throws Exception {
        final JSONObject me = TestSupport.login("13920000001");
        final FragmentInCommonActivity form = Robolectric.setupActivity(FragmentInCommonActivity.class);

        // the question type
        form.findViewById(R.id.qeTypeImg).performClick();
        // Robolectric does not launch the picker. The started intent is taken and used to build
        // it, and its result is later passed back with receiveResult; every picker here uses this
        // same round trip.
        Intent typeRequest = shadowOf(form).getNextStartedActivity();
        assertEquals(FindZJQuestionTypeActivity.class.getName(), typeRequest.getComponent().getClassName());
        final FindZJQuestionTypeActivity types = Robolectric.buildActivity(FindZJQuestionTypeActivity.class, typeRequest).setup().get();
        final GridView typeGV = (GridView) types.findViewById(R.id.typeGV);
        TestSupport.waitFor(() -> typeGV.getAdapter() != null && typeGV.getAdapter().getCount() > 0);
        // The third type in the grid is picked, and the form then shows its name.
        typeGV.performItemClick(null, 2, 2);
        types.findViewById(R.id.okTV).performClick();
        shadowOf(form).receiveResult(typeRequest, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("土壤肥料", ((TextView) form.findViewById(R.id.questionTypeTV)).getText().toString());

        // the expert
        form.findViewById(R.id.toChooseZjImg).performClick();
        Intent zjRequest = shadowOf(form).getNextStartedActivity();
        assertEquals(ChooseZjActivity.class.getName(), zjRequest.getComponent().getClassName());
        final ChooseZjActivity experts = Robolectric.buildActivity(ChooseZjActivity.class, zjRequest).setup().get();
        final ListView zjLV = (ListView) experts.findViewById(R.id.chooseZjLV);
        // More than one expert must load first, so the name filter below visibly narrows the list.
        TestSupport.waitFor(() -> zjLV.getAdapter() != null && zjLV.getAdapter().getCount() > 1);
        // typing part of a name leaves the experts it matches; the row tapped is the one chosen
        ((EditText) experts.findViewById(R.id.button2)).setText("李");
        // The list narrows on the text change alone, with no button pressed, leaving a single
        // match.
        assertEquals(1, zjLV.getAdapter().getCount());
        zjLV.performItemClick(null, 0, 0);
        experts.findViewById(R.id.okTV).performClick();
        // The chosen expert's id travels back as the zjInfoid extra and is later stored as the
        // post's eid.
        assertEquals("12", shadowOf(experts).getResultIntent().getStringExtra("zjInfoid"));
        shadowOf(form).receiveResult(zjRequest, shadowOf(experts).getResultCode(), shadowOf(experts).getResultIntent());

        // a photo, uploaded as soon as it is picked
        GridView gridView = (GridView) form.findViewById(R.id.gridView);
        gridView.performItemClick(null, 0, 0);
        // Tapping the first grid cell starts an image pick for a result. Its intent is reused as
        // the request when the answer is fed back.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The file's content is never inspected; only the key the upload returns is compared
        // later.
        File img = new File(form.getCacheDir(), "leaf.jpg");
        FileOutputStream out = new FileOutputStream(img);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // picMap is private, so it is read by reflection. It fills only when the upload has
        // answered, which is why it is polled rather than read once.
        Field f = FragmentInCommonActivity.class.getDeclaredField("picMap");
        f.setAccessible(true);
        final Map<?, ?> picMap = (Map<?, ?>) f.get(form);
        TestSupport.waitFor(() -> !picMap.isEmpty());

        ((EditText) form.findViewById(R.id.descET)).setText("玉米叶片有褐色斑点怎么办");
        form.findViewById(R.id.publishTV).performClick();
        // The form closes itself after a successful publish, so finishing marks the save as done.
        TestSupport.waitFor(() -> form.isFinishing());

        // The list is queried by the exact content, and the first hit is checked field by field
        // against each choice made above.
        JSONObject post = TestSupport.call("apparticle/list", "POST",
                "typeid=CS&content=玉米叶片有褐色斑点怎么办", null).getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals("玉米叶片有褐色斑点怎么办", post.getString("content"));
        assertEquals("土壤肥料", post.getString("qatype"));
        assertEquals("12", post.getString("eid"));
        assertEquals(me.getJSONObject("data").getString("id"), post.getString("userid"));
        // With one photo the map has one value, which must equal the stored attachment key.
        assertEquals(picMap.values().iterator().next(), post.getString("attachment"));
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        // The user id limits the server check below to this user's questions.
        String userId = TestSupport.login("13920000002").getJSONObject("data").getString("id");
        final FragmentInCommonActivity form = Robolectric.setupActivity(FragmentInCommonActivity.class);
        form.findViewById(R.id.publishTV).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A refused publish leaves the form open.
        assertFalse(form.isFinishing());
        assertEquals(0, TestSupport.call("apparticle/list", "POST", "typeid=CS&userid=" + userId, null)
                .getJSONObject("page").getJSONArray("list").length());
    }
}
