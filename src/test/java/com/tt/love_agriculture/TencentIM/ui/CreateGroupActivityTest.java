/*
 * Creates a chat group from CreateGroupActivity under Robolectric, feeding each child screen's
 * result back by hand. The head picture, the type from QzTypeActivity and the member from
 * ChooseFriendActivity are each supplied this way. A message to a friend comes first, so that
 * friend is the one row offered as a member. The test then checks the server's search result for
 * the group, and the IM's MemoryStore for its members and face. It also checks that a missing
 * name, and on a second screen a missing picture, stop the commit before any picker starts.
 */
package com.tt.love_agriculture.TencentIM.ui;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.imsdk.MemoryStore;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tt.love_agriculture.Activity.LoginActivityTest;
import com.tt.love_agriculture.Activity.QzTypeActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;
import com.tt.love_agriculture.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

// A group with a picture, type and a chosen member is made in the IM and stored on the server; an empty name is refused.
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    @Test
    public void groupIsCreatedAndFoundOnServer() throws Exception {
        // The friend is registered through TestSupport.login, while the IM session is the one
        // LoginActivityTest.logIn opens for me.
        String friend = TestSupport.login("13970000021").getJSONObject("data").getString("id");
        String me = LoginActivityTest.logIn("13970000022");
        // This message gives me a conversation with the friend, which is why the member picker
        // later shows exactly one row.
        sendTo(friend, "你好");

        // RnqzActivity › add_group_iv
        CreateGroupActivity create = Robolectric.setupActivity(CreateGroupActivity.class);
        ShadowActivity shadow = shadowOf(create);
        create.findViewById(R.id.head_img).performClick();
        // A temp file of four bytes is handed back as the result of the head-image request.
        File picture = File.createTempFile("group", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Constants.pic_uuid is a shared static set when the upload reply arrives; the later
        // checks compare the server and IM records against it.
        TestSupport.waitFor(() -> !"".equals(Constants.pic_uuid));

        create.findViewById(R.id.group_type_rl).performClick();
        Intent typeRequest = shadow.getNextStartedActivityForResult().intent;
        QzTypeActivity types = Robolectric.buildActivity(QzTypeActivity.class, typeRequest).setup().get();
        final GridView grid = types.findViewById(R.id.typelist_gd);
        // The types load from the server and three are expected; index 2 is the one the later
        // check expects as 农资供销.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
        // A real row view is passed to performItemClick, with position and id both 2.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        shadow.receiveResult(typeRequest, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        ((EditText) create.findViewById(R.id.intro_et)).setText("化肥农药团购");

        create.findViewById(R.id.btn_commit).performClick();
        // Without a name, commit shows the toast and starts no member picker.
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());

        ((EditText) create.findViewById(R.id.input_group_name)).setText("农资团购群");
        create.findViewById(R.id.btn_commit).performClick();
        // Once a name is set, commit opens the friend picker for result.
        Intent chooseRequest = shadow.getNextStartedActivityForResult().intent;
        ChooseFriendActivity choose = Robolectric.buildActivity(ChooseFriendActivity.class, chooseRequest).setup().get();
        ListView friends = choose.findViewById(R.id.choose_friend_list);
        // The single row is the friend messaged at the start.
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        choose.findViewById(R.id.choose_friend_confirm).performClick();
        shadow.receiveResult(chooseRequest, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // The screen finishes once the group has been created and stored; waitFor runs the looper
        // through those replies.
        TestSupport.waitFor(create::isFinishing);

        // The search goes out without a token, and the first hit for the name is taken as the new
        // group.
        JSONObject group = TestSupport.call("txgroup/search?keyword=" + URLEncoder.encode("农资团购群", "UTF-8") + "&page=1&limit=10",
                "GET", null, null).getJSONObject("page").getJSONArray("list").getJSONObject(0);
        assertEquals("农资供销", group.getString("typename"));
        assertEquals("化肥农药团购", group.getString("groupdesc"));
        assertEquals(Constants.pic_uuid, group.getString("grouppic"));
        assertEquals(me, group.getString("userid"));
        // The groupid the server stored is looked up in the IM's MemoryStore, tying the server
        // record to the IM group.
        MemoryStore.Group imGroup = MemoryStore.getGroup(group.getString("groupid"));
        assertTrue(imGroup.members.contains(friend));
        assertEquals(Constants.pic_uuid, imGroup.faceUrl);

        // the next group asks for its own picture
        CreateGroupActivity next = Robolectric.setupActivity(CreateGroupActivity.class);
        ((EditText) next.findViewById(R.id.input_group_name)).setText("果蔬交流群");
        // No picture was picked on this screen, so commit stops at the toast and starts no picker.
        next.findViewById(R.id.btn_commit).performClick();
        assertEquals("请上传群头像", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(next).getNextStartedActivityForResult());
    }

    private static void sendTo(String peer, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // The message goes into a C2C conversation with peer as the IM user now signed in; an IM
        // error is thrown as an AssertionError.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess(TIMMessage message) {
            }
        });
    }
}
