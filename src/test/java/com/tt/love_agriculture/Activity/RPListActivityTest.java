/*
 * Runs the add, change and delete cycle of products in RPListActivity, backed by the server's
 * RP-type articles for a new user. The list activity is kept in an ActivityController so it can be
 * paused and resumed after AddRPActivity and ChangeRpActivity finish, and the list is then awaited
 * to show the change. Each step is checked on the adapter through title() and on the server
 * through stored(). The photo picked for the new product must leave a non-empty attachment, and
 * that attachment must survive the edit.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.love_agriculture.Adapter.MyRPAdapter;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

// My recommended products: add one with a photo, change it, delete it.
@RunWith(RobolectricTestRunner.class)
public class RPListActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();


    /**
     * Reads the first item's title straight from the adapter's list, so it fails when the list is
     * empty.
     */
    private static String title(ListView list) {
        return ((MyRPAdapter) list.getAdapter()).getmList().get(0).title;
    }

    private static JSONArray stored(JSONObject login) throws Exception {
        // The user's id and token are both sent, so only this user's RP articles are returned.
        return TestSupport.call("apparticle/list", "POST", "typeid=RP&userid=" + login.getJSONObject("data").getString("id"),
                login.getString("token")).getJSONObject("page").getJSONArray("list");
    }

    @Test
    public void addChangeAndDeleteProduct() throws Exception {
        JSONObject login = TestSupport.login("13930000004");
        ActivityController<RPListActivity> controller = Robolectric.buildActivity(RPListActivity.class).setup();
        RPListActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.rp_listview);
        // The adapter is set even when there are no items, so waiting for it and then checking for
        // 0 confirms the empty start.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());

        activity.findViewById(R.id.add_rl).performClick();
        // The add screen is built from the intent recorded when add_rl was clicked.
        final AddRPActivity add = Robolectric.buildActivity(AddRPActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.rp_title)).setText("xcbst有机肥");
        ((TextView) add.findViewById(R.id.rp_content)).setText("腐熟羊粪有机肥");
        add.findViewById(R.id.rp_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        // Any bytes will do; the picker result only needs a real file for the URI to point at.
        File photo = new File(add.getCacheDir(), "rp.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // attachment is private, so it is read through reflection; saving waits until the photo
        // upload has made it non-empty.
        Field attachment = AddRPActivity.class.getDeclaredField("attachment");
        attachment.setAccessible(true);
        TestSupport.waitFor(() -> !"".equals(attachment.get(add)));
        add.findViewById(R.id.save).performClick();
        TestSupport.waitFor(add::isFinishing);
        // Pausing and resuming replays the return from the add screen, after which the list is
        // expected to show the new product.
        controller.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && "xcbst有机肥".equals(title(list)));
        // The server copy must carry the uploaded attachment, not only the title.
        assertFalse(stored(login).getJSONObject(0).getString("attachment").isEmpty());

        list.performItemClick(null, 0, 0);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeRpActivity.class.getName(), change.getComponent().getClassName());
        // The edit screen is built from the row click's intent and must show the saved content.
        final ChangeRpActivity edit = Robolectric.buildActivity(ChangeRpActivity.class, change).setup().get();
        assertEquals("腐熟羊粪有机肥", ((TextView) edit.findViewById(R.id.rp_content)).getText().toString());
        ((TextView) edit.findViewById(R.id.rp_title)).setText("xcbst羊粪肥");
        edit.findViewById(R.id.save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        controller.pause().resume();
        TestSupport.waitFor(() -> "xcbst羊粪肥".equals(title(list)));
        assertEquals(1, stored(login).length());
        // A single stored article after the edit means the change updated the product instead of
        // adding another, and kept its attachment without a new photo.
        assertFalse(stored(login).getJSONObject(0).getString("attachment").isEmpty());

        // The delete icon opens an AlertDialog, and its positive button confirms the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_rp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server and the adapter are polled together, since the adapter can update after the
        // server does.
        TestSupport.waitFor(() -> stored(login).length() == 0 && list.getAdapter().getCount() == 0);
    }
}
