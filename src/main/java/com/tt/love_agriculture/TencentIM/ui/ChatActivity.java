/*
 * Shows one conversation as a two-line list of sender and text, and sends typed text into it.
 * navToChat packs the peer id and conversation type into the Intent, and onCreate turns them into
 * an SDK conversation. loadMessages then fills messageList once, and each successful send appends
 * to it. The inner adapter reads messageList directly, so every change to the list is followed by
 * notifyDataSetChanged.
 */
package com.tt.love_agriculture.TencentIM.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天界面：一个会话（单聊或群聊）的消息和发送
 */
public class ChatActivity extends BaseActivity {

    private static final String TAG = "ChatActivity";
    /**
     * 打开时读取的最近消息条数
     */
    private static final int MESSAGE_COUNT = 100;

    private ListView listView;
    private EditText input;
    private TIMConversation conversation;
    /**
     * 从旧到新
     */
    private List<TIMMessage> messageList = new ArrayList<>();
    private MessageAdapter adapter;

    /**
     * 打开与 identify（单聊为用户 id，群聊为群 id）的会话
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        String identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        // Loading, sending and marking as read all go through this conversation object, so it must
        // be set before loadMessages runs.
        conversation = TIMManager.getInstance().getConversation(type, identify);

        ((TextView) findViewById(R.id.chat_title)).setText(identify);
        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        findViewById(R.id.chat_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        conversation.getMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure the list stays empty and only a log line is written.
                Log.e(TAG, "获取消息失败：" + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                // 返回的是从新到旧
                messageList.clear();
                messageList.addAll(messages);
                // Reversing puts the oldest message first to match messageList's order; for
                // example, [m3, m2, m1] becomes [m1, m2, m3], and the last row is the newest.
                Collections.reverse(messageList);
                adapter.notifyDataSetChanged();
                // Scrolls to the last row, which holds the newest message.
                listView.setSelection(messageList.size() - 1);
                // Marks the conversation as read once it is shown, which lowers the unread counts
                // that BaseFragment.getTotalUnreadNum sums.
                conversation.setReadMessage();
            }
        });
    }

    private void sendText() {
        String text = input.getText().toString();
        // Only blank input is skipped, and the text sent keeps its spaces: " hi " goes out
        // unchanged, while "   " sends nothing.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "发送消息失败：" + code + " " + desc);
                // The input is left as typed so that it can be sent again.
                ToastUtil.showToast(ChatActivity.this, getString(R.string.chat_send_fail));
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                // Appending keeps the oldest-first order, because a message just sent is the
                // newest one.
                input.setText("");
                messageList.add(msg);
                adapter.notifyDataSetChanged();
                listView.setSelection(messageList.size() - 1);
            }
        });
    }

    /**
     * Joins the text of every text element in order and skips other element types, so a message
     * with no text element shows an empty line.
     */
    private static String getText(TIMMessage message) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return text.toString();
    }

    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public TIMMessage getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Uses the platform two-line row: text1 holds the sender, or the chat_me string
                // for the user's own messages, and text2 holds the message text.
                view = LayoutInflater.from(ChatActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TIMMessage message = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(message.isSelf() ? getString(R.string.chat_me) : message.getSender());
            ((TextView) view.findViewById(android.R.id.text2)).setText(getText(message));
            return view;
        }
    }
}
