/*
 * Changes the profile in PersonalActivity. Tapping the avatar area starts a picker for a result;
 * the test answers it with a small file, and the upload is awaited through Constants.pic_uuid
 * becoming non-empty. After a new name is saved, the activity finishes. The headpic stored in
 * usrInfo, the user data returned by a fresh login call, and the bytes served at files/ plus the
 * uuid must all agree with what was picked and typed. pic_uuid is static, so it is emptied both at
 * the start and at the end.
 */
package com.tt.love_agriculture.Activity;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static com.tt.love_agriculture.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

// Edit the profile: a picked avatar is uploaded, saved with the name, and served from files/.
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void savesNameAndUploadedAvatar() throws Exception {
        String phone = "13910000008";
        TestSupport.login(phone);
        // The upload wait below depends on an empty start; a leftover value would end that wait
        // before the upload finished.
        Constants.pic_uuid = "";
        final PersonalActivity activity = Robolectric.setupActivity(PersonalActivity.class);
        activity.findViewById(R.id.head_img_rl).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // These bytes are later compared with what the server serves back, so the upload must pass
        // them through unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        File file = new File(activity.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // receiveResult delivers the file's URI to the activity's result handler as if the picker
        // had returned it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> !Constants.pic_uuid.isEmpty());

        ((EditText) activity.findViewById(R.id.username)).setText("李四");
        activity.findViewById(R.id.save).performClick();
        waitFor(() -> activity.isFinishing());
        String uuid = activity.getSharedPreferences("usrInfo", Context.MODE_PRIVATE).getString("headpic", "");
        assertEquals(Constants.pic_uuid, uuid);
        // A fresh login returns the stored user record, which shows that the name and avatar
        // reached the server and not only the local preferences.
        JSONObject user = TestSupport.call("login", "POST", "mobile=" + phone + "&password=123456", null).getJSONObject("data");
        assertEquals("李四", user.getString("username"));
        assertEquals(uuid, user.getString("headpic"));
        try (InputStream in = new URL(TestSupport.base() + "files/" + uuid).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            // Reads one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
            assertArrayEquals(png, served.toByteArray());
        }
        Constants.pic_uuid = "";
    }
}
