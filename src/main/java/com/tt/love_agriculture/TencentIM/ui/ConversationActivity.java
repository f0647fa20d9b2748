package com.tt.love_agriculture.TencentIM.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：有消息的会话，最近的在前，点击进入聊天
 */
public class ConversationActivity extends BaseActivity {

    private List<TIMConversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        emptyTv = (TextView) findViewById(R.id.conversation_empty);
        ListView listView = (ListView) findViewById(R.id.conversation_list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TIMConversation conversation = conversationList.get(position);
                ChatActivity.navToChat(ConversationActivity.this, conversation.getPeer(), conversation.getType());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从聊天界面返回时重新读取，显示新消息和未读数
        conversationList = TIMManager.getInstance().getConversationList();
        emptyTv.setVisibility(conversationList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public TIMConversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ConversationActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TIMConversation conversation = getItem(position);
            final TextView lastTv = (TextView) view.findViewById(android.R.id.text2);
            ((TextView) view.findViewById(android.R.id.text1)).setText(conversation.getPeer());
            final long unread = conversation.getUnreadMessageNum();
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    String text = "";
                    if (!messages.isEmpty() && messages.get(0).getElementCount() > 0
                            && messages.get(0).getElement(0) instanceof TIMTextElem) {
                        text = ((TIMTextElem) messages.get(0).getElement(0)).getText();
                    }
                    lastTv.setText(unread > 0 ? getString(R.string.chat_unread, unread) + text : text);
                }
            });
            return view;
        }
    }
}
