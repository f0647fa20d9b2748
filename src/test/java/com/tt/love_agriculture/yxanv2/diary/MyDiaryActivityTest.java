/*
 * Exercises the diary list together with its add screen. The list starts the editor for a result,
 * and the editor's result is passed back by hand. The list then reloads from the server.
 * Validation, the date picker and the saved date are checked on the way. The second test seeds two
 * entries through the API and deletes one through the list's selection mode.
 */
package com.tt.love_agriculture.yxanv2.diary;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Activity.AddDiaryActivity;
import com.tt.love_agriculture.Adapter.MyDiaryAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Write a diary entry with a date (an empty title refused) and see it in the list; select entries and delete them.
@RunWith(RobolectricTestRunner.class)
public class MyDiaryActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Reads this user's diary entries straight from the server, to compare with what the list
     * shows.
     */
    private static JSONArray stored(String token) throws Exception {
        return TestSupport.call("apparticle/listme", "POST", "typeid=DA", token).getJSONObject("page").getJSONArray("list");
    }

    /**
     * Reads a title from the adapter's data rather than from a row view, so no row needs to be
     * laid out.
     */
    private static String title(ListView list, int position) {
        return ((MyDiaryAdapter) list.getAdapter()).getData().get(position).title;
    }

    @Test
    public void writesDiaryWithDate() throws Exception {
        String token = TestSupport.login("13930000005").getString("token");
        MyDiaryActivity activity = Robolectric.setupActivity(MyDiaryActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.diary_listview);
        activity.findViewById(R.id.add_diary_rl).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        // 111 is the request code the list uses to open the editor, and 222 below is the result
        // code the editor returns on save. The hand-off depends on both.
        assertEquals(111, open.requestCode);
        final AddDiaryActivity add = Robolectric.buildActivity(AddDiaryActivity.class, open.intent).setup().get();

        // Saving with an empty title is refused with a toast.
        add.findViewById(R.id.save).performClick();
        assertEquals("请输入您的标题", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.diary_title)).setText("xcbst播种");
        ((TextView) add.findViewById(R.id.diary_context)).setText("今天播下玉米种子");
        add.findViewById(R.id.diary_date_rl).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 3 shows as 04 in the diary time field.
        picker.updateDate(2024, 3, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the date-set callback has run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-04-05", ((TextView) add.findViewById(R.id.diary_time)).getText().toString());
        add.findViewById(R.id.save).performClick();
        TestSupport.waitFor(add::isFinishing);
        assertEquals(222, shadowOf(add).getResultCode());

        // The editor's result is handed to the list, which then reloads and shows the single new
        // entry.
        shadowOf(activity).receiveResult(open.intent, 222, shadowOf(add).getResultIntent());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("xcbst播种", title(list, 0));
        // The server stores the picked date, not the day the entry was written.
        assertEquals("2024-04-05", stored(token).getJSONObject(0).getString("recoredtime"));
    }

    @Test
    public void deletesSelectedDiaries() throws Exception {
        JSONObject login = TestSupport.login("13930000006");
        String token = login.getString("token");
        for (String title : new String[]{"xcbst施肥", "xcbst浇水"}) {
            // Two entries are saved through the API in this order. The JSON is concatenated, so
            // titles must hold no quote.
            TestSupport.call("apparticle/save", "POST", "{\"typeid\":\"DA\",\"title\":\"" + title + "\",\"content\":\"记录\","
                    + "\"recoredtime\":\"2024-05-01\",\"userid\":\"" + login.getJSONObject("data").getString("id") + "\"}", token);
        }
        MyDiaryActivity activity = Robolectric.setupActivity(MyDiaryActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.diary_listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        // operation_tx switches the list to selection mode. The looper is idled so that switch
        // takes effect before a row is clicked.
        activity.findViewById(R.id.operation_tx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first row is selected. The entry that survives shows this row was the one saved
        // second, so the list puts the newest entry first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.delete_rl).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("xcbst施肥", title(list, 0));
        // One entry left on the server shows the delete went through the API and not only the
        // adapter.
        assertEquals(1, stored(token).length());
        assertEquals("xcbst施肥", stored(token).getJSONObject(0).getString("title"));
    }
}
