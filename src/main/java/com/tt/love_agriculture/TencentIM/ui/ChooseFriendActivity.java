/*
 * Lists the peers of every one-to-one conversation the messaging SDK holds as a multi-choice list,
 * then returns the checked ids. An empty-state view shows when no such conversation exists, and
 * the confirm button ends the screen with RESULT_OK and the selection.
 */
package com.tt.love_agriculture.TencentIM.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.R;

import java.util.ArrayList;

/**
 * 选择新群的成员：可选的是单聊过的联系人；确定后以 "select" 返回所选用户 id
 */
public class ChooseFriendActivity extends BaseActivity {

    private ArrayList<String> friendList = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friend);
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            // Group conversations and other types are left out, so only individual users can be
            // picked.
            if (conversation.getType() == TIMConversationType.C2C) {
                friendList.add(conversation.getPeer());
            }
        }
        findViewById(R.id.choose_friend_empty).setVisibility(friendList.isEmpty() ? View.VISIBLE : View.GONE);
        listView = (ListView) findViewById(R.id.choose_friend_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows keep friendList's order, so a checked position is also an index into friendList.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, friendList));
        findViewById(R.id.choose_friend_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> select = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < friendList.size(); i++) {
                    // The sparse array returns false for positions never touched, so only checked
                    // rows are added.
                    if (checked.get(i)) {
                        select.add(friendList.get(i));
                    }
                }
                Intent intent = new Intent();
                // Confirming with nothing checked still returns RESULT_OK, with an empty list.
                intent.putStringArrayListExtra("select", select);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
