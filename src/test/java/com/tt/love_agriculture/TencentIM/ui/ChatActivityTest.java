/*
 * Runs a chat between a logged-in user and an expert user id through the IM classes the app uses.
 * The user sends from a ChatActivity opened with navToChat. The test then signs the IM in as the
 * expert to send a reply, and signs it back in as the user. After resuming ConversationActivity it
 * checks the list row and its unread text. It also checks that reopening the chat shows both
 * messages and clears the unread count.
 */
package com.tt.love_agriculture.TencentIM.ui;

import org.junit.rules.TestRule;
import org.junit.Rule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tt.love_agriculture.Activity.LoginActivityTest;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// A message to an expert shows in the chat and, with the expert's reply, in the conversation list.
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public final TestRule settle = TestSupport.settle();

    private static final String EXPERT = "2"; // createuser of the server's expert 11

    @Test
    public void messageToExpertShowsInChatAndConversationList() throws Exception {
        // me is the id the expert's reply is addressed to, and the IM account signed in again
        // before the list is read.
        String me = LoginActivityTest.logIn("13970000001");
        ActivityController<ConversationActivity> conversations = Robolectric.buildActivity(ConversationActivity.class).setup();

        // the expert screens' row «提问» / contactBtn
        ChatActivity.navToChat(conversations.get(), EXPERT, TIMConversationType.C2C);
        // navToChat only starts an activity, so the chat screen is built from the intent it
        // recorded.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(conversations.get()).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("苹果树叶片发黄怎么办");
        chat.findViewById(R.id.chat_send_btn).performClick();
        ListView messages = chat.findViewById(R.id.chat_list);
        // Right after the send, the user's text is the only entry and shows in text2 of row 0.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("苹果树叶片发黄怎么办", text(messages, 0, android.R.id.text2));

        // replyAs leaves the IM signed in as the expert, so signInAs(me) must follow before the
        // list is read as the user.
        replyAs(EXPERT, me, "可能缺铁，喷施螯合铁");
        signInAs(me);
        // The pause and resume makes the conversation list reload and show the expert's reply.
        conversations.pause().resume();
        ListView list = conversations.get().findViewById(R.id.conversation_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(EXPERT, text(list, 0, android.R.id.text1));
        // The row's second line joins the unread count and the last message.
        assertEquals("[1条未读]可能缺铁，喷施螯合铁", text(list, 0, android.R.id.text2));

        list.performItemClick(null, 0, 0);
        Intent reopen = shadowOf(conversations.get()).getNextStartedActivity();
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, reopen).setup().get();
        ListView both = again.findViewById(R.id.chat_list);
        assertEquals(2, both.getAdapter().getCount());
        assertEquals(EXPERT, text(both, 1, android.R.id.text1));
        // The reopened chat has brought the conversation's unread count back to 0.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, EXPERT).getUnreadMessageNum());
    }

    private static String text(ListView list, int position, int id) {
        // The row view is made from the adapter with no recycled view, so the check doesn't depend
        // on what the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void replyAs(String sender, String peer, String text) {
        signInAs(sender);
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // The message goes into a C2C conversation with peer, sent as the IM user now signed in;
        // an IM error is thrown as an AssertionError.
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

    /** Signs the IM in as that user, as the user's own device would (e.g. the expert answering). */
    private static void signInAs(String id) {
        // This IM login replaces the one before it; an error's description is thrown as an
        // AssertionError.
        TIMManager.getInstance().login(id, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }
}
