/*
 * Checks MyJyfxActivity, the list of the logged-in user's own ES-type posts. A post is created
 * through apparticle/save and its id is read back from apparticle/list. The screen must then show
 * exactly that post, open it in ExShareDetailsActivity with its content and id as extras, and
 * delete it through a confirmation dialog. The deletion is checked in two places: the adapter
 * becomes empty and the server's list for the user becomes empty.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


// My experience posts: open one, and delete one.
@RunWith(RobolectricTestRunner.class)
public class MyJyfxActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    @Test
    public void opensAndDeletesMyPost() throws Exception {
        JSONObject login = TestSupport.login("13920000013");
        String userId = login.getJSONObject("data").getString("id");
        // The post is saved with the login token; its id is then taken from the first item of the
        // user's list, so this user must have posted nothing else.
        TestSupport.call("apparticle/save", "POST", "{\"content\":\"桃树修剪\",\"typeid\":\"ES\"}", login.getString("token"));
        String postId = TestSupport.call("apparticle/list", "POST", "typeid=ES&userid=" + userId, null)
                .getJSONObject("page").getJSONArray("list").getJSONObject(0).getString("id");

        MyJyfxActivity activity = Robolectric.setupActivity(MyJyfxActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.my_jyfx_listview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // performItemClick with position 0 fires the list's item listener without needing a
        // laid-out row view.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExShareDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("桃树修剪", open.getStringExtra("context"));
        assertEquals(postId, open.getStringExtra("id"));

        // Idling the main looper lets the ListView lay out its rows, so getChildAt(0) below
        // returns a real row.
        shadowOf(Looper.getMainLooper()).idle();
        View delete = list.getChildAt(0).findViewById(R.id.iv_myjyfx_more);
        // The label is read from the second child of the icon's parent, so the row layout must
        // keep the 删除 text at that index.
        assertEquals("删除", ((TextView) ((ViewGroup) delete.getParent()).getChildAt(1)).getText().toString());
        delete.performClick();
        // The delete goes through a confirmation dialog, which is accepted here with its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        // The server is asked again so that the deletion is confirmed there, not only in the
        // adapter.
        JSONArray left = TestSupport.call("apparticle/list", "POST", "typeid=ES&userid=" + userId, null)
                .getJSONObject("page").getJSONArray("list");
        assertEquals(0, left.length());
    }
}
