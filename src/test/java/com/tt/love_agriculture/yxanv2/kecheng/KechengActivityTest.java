/*
 * Covers an expert's audio courses across four screens. The course list starts the add screen,
 * which starts the section recorder. The list later opens the details screen for editing, and that
 * screen starts the recorder again. Every started screen is built from its caller's started
 * intent, and its result is passed back by hand, so the order of start, build and receiveResult
 * matters. The server is checked after each stage, down to the bytes of the uploaded recording.
 */
package com.tt.love_agriculture.yxanv2.kecheng;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.yxanv2.kecheng.luyin.luyinv2.AudioRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

// An expert adds an audio course with a recorded (uploaded) section, edits its sections, and deletes it.
@RunWith(RobolectricTestRunner.class)
public class KechengActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /** Records a section in AddxjActivity (started by the caller for a result) and hands it back. */
    private static void recordSection(Activity caller, String title) throws Exception {
        // The caller must already have started the recorder for a result, because its intent is
        // taken here. Call this right after the click that opens the recorder.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        AddxjActivity record = Robolectric.buildActivity(AddxjActivity.class, started).setup().get();
        ((EditText) record.findViewById(R.id.txt_name)).setText(title);
        // Two taps start and stop a recording. After that, the recorder singleton reports the
        // output path.
        record.findViewById(R.id.record_sound).performClick();
        record.findViewById(R.id.record_sound).performClick();
        String file = AudioRecorder.getInstance().getSpfilename();
        // Four known bytes stand in for the recording; the upload check in the main test counts
        // exactly these.
        try (FileOutputStream out = new FileOutputStream(file)) {   // what the microphone wrote
            out.write(new byte[]{1, 2, 3, 4});
        }
        // ShadowMediaPlayer needs media info for a data source before that source can be played or
        // its duration read. Here it gets a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // txt_linear confirms the section; the recorder's result code and intent are then handed
        // to the caller.
        record.findViewById(R.id.txt_linear).performClick();
        shadowOf(caller).receiveResult(started, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
    }

    /**
     * Lists this user's audio courses of type A, with their sections nested under children.
     */
    private static JSONArray myCourses(String userId, String token) throws Exception {
        return TestSupport.call("avcourse/list", "POST", "typeid=A&userid=" + userId, token).getJSONArray("data");
    }

    @Test
    public void addEditAndDeleteAnAudioCourse() throws Exception {
        JSONObject login = TestSupport.login("13940000033");
        final String token = login.getString("token"), me = login.getJSONObject("data").getString("id");
        KechengActivity courses = Robolectric.buildActivity(KechengActivity.class).setup().get();

        // add: title, category, introduction and one recorded section, uploaded
        courses.findViewById(R.id.add_diary_rl).performClick();
        Intent addIntent = shadowOf(courses).getNextStartedActivityForResult().intent;
        AddKechengActivity add = Robolectric.buildActivity(AddKechengActivity.class, addIntent).setup().get();
        // On the add screen, txt_linear starts the recorder for a result, which recordSection then
        // picks up.
        add.findViewById(R.id.txt_linear).performClick();
        recordSection(add, "育苗");
        final ListView sections = add.findViewById(R.id.xj_listview);
        // The new section appears in the add screen's list once the recorder's result has been
        // handled.
        TestSupport.waitFor(() -> sections.getAdapter().getCount() == 1);
        ((EditText) add.findViewById(R.id.et_title)).setText("番茄栽培");
        ((EditText) add.findViewById(R.id.content_kc)).setText("从育苗到采收。");
        add.findViewById(R.id.leimu_rel).performClick();
        // The category dialog appears asynchronously, so it is polled. The second item is the one
        // expected back as the category.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        add.findViewById(R.id.add_luyin).performClick();
        // add_luyin saves the course, and the add screen finishes once the save has gone through.
        TestSupport.waitFor(add::isFinishing);
        JSONObject course = myCourses(me, token).getJSONObject(0);
        assertEquals("番茄栽培", course.getString("title"));
        assertEquals("蔬菜种植", course.getString("category"));
        // The section's attachment is the key the upload returned. Reading that file back from the
        // server and counting its bytes one at a time proves the four written bytes arrived.
        String uuid = course.getJSONArray("children").getJSONObject(0).getString("attachment");
        InputStream uploaded = new URL(TestSupport.base() + "files/" + uuid).openStream();
        int size = 0;
        while (uploaded.read() >= 0) size++;
        assertEquals(4, size);

        // edit: the course opens from the list; a second section is recorded and saved
        shadowOf(courses).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        final ListView list = courses.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping the course starts the details screen for a result; it serves here as the edit
        // screen.
        list.performItemClick(null, 0, 0);
        Intent editIntent = shadowOf(courses).getNextStartedActivityForResult().intent;
        KechengDetailsActivity edit = Robolectric.buildActivity(KechengDetailsActivity.class, editIntent).setup().get();
        final ListView editSections = edit.findViewById(R.id.kc_de_lv);
        TestSupport.waitFor(() -> editSections.getAdapter().getCount() == 1);
        edit.findViewById(R.id.txt_linear).performClick();
        recordSection(edit, "定植");
        // The details list grows to two as soon as the recorder's result is handled, before
        // anything is saved.
        TestSupport.waitFor(() -> editSections.getAdapter().getCount() == 2);
        edit.findViewById(R.id.add_luyin).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // After saving, the course read back holds both sections.
        assertEquals(2, myCourses(me, token).getJSONObject(0).getJSONArray("children").length());

        // delete: edit mode, tick the course, delete
        shadowOf(courses).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // id1 switches the list into edit mode, where each row offers a checkbox.
        courses.findViewById(R.id.id1).performClick();
        // The tick is made on a detached row from getView. The test relies on the checkbox storing
        // the choice where the delete action reads it, not only in the view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cb).performClick();
        courses.findViewById(R.id.delete_rl).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // No courses left on the server shows the delete went through the API.
        assertEquals(0, myCourses(me, token).length());
    }

    /**
     * Seeds one course with two sections through the API, then deletes both from the details
     * screen without waiting between the taps.
     */
    @Test
    public void twoSectionsDeletedBeforeTheRepliesAreBothGone() throws Exception {
        JSONObject login = TestSupport.login("13940000133");
        String token = login.getString("token"), me = login.getJSONObject("data").getString("id");
        TestSupport.call("avcourse/save", "POST", "{\"typeid\":\"A\",\"userid\":\"" + me + "\",\"title\":\"玉米\","
                + "\"children\":[{\"title\":\"播种\",\"attachment\":\"a1\"},{\"title\":\"追肥\",\"attachment\":\"a2\"}]}", token);
        Intent intent = new Intent().putExtra("title", "玉米").putExtra("kid", myCourses(me, token).getJSONObject(0).getString("id"));
        KechengDetailsActivity edit = Robolectric.buildActivity(KechengDetailsActivity.class, intent).setup().get();
        final ListView sections = edit.findViewById(R.id.kc_de_lv);
        TestSupport.waitFor(() -> sections.getAdapter().getCount() == 2);
        // Both rows are built while the adapter still holds two items. So the second tap targets
        // position 1 even if the first reply has not yet refreshed the list.
        sections.getAdapter().getView(0, null, sections).findViewById(R.id.txt_delete).performClick();
        sections.getAdapter().getView(1, null, sections).findViewById(R.id.txt_delete).performClick();
        // the last section gone, the screen deletes the course and closes
        TestSupport.waitFor(edit::isFinishing);
        // The course itself is gone from the server, not only its sections.
        assertEquals(0, myCourses(me, token).length());
    }
}
