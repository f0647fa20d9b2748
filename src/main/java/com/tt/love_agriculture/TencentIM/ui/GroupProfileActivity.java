/*
 * Shows one group's details, fetched from the messaging SDK by the "identify" extra, and sets up a
 * single action button. Once the details arrive, the local joined-group cache decides whether the
 * button opens the group chat or applies to join. A successful application reloads the details so
 * the button is chosen again. If the details cannot be fetched, the button stays hidden and a
 * toast gives the reason.
 */
package com.tt.love_agriculture.TencentIM.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupAssistant;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tt.love_agriculture.Activity.BaseActivity;
import com.tt.love_agriculture.R;
import com.tt.love_agriculture.Util.ImageLoaderUtils;
import com.tt.love_agriculture.Util.ToastUtil;

import java.util.Collections;
import java.util.List;

/**
 * 群资料：群名称、头像和人数；不在群里时可申请加入，在群里时可进入群聊
 */
public class GroupProfileActivity extends BaseActivity {

    private static final String TAG = "GroupProfileActivity";
    /**
     * 即时通讯里没有这个群（如只在服务器上登记的群）
     */
    private static final int ERR_GROUP_NOT_FOUND = 10010;

    private String identify;
    private ImageView avatarIv;
    private TextView nameTv;
    private TextView memberNumTv;
    private Button groupBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        // The group id from the Intent; both the fetch and the membership check use it.
        identify = getIntent().getStringExtra("identify");
        avatarIv = (ImageView) findViewById(R.id.group_avatar);
        nameTv = (TextView) findViewById(R.id.group_name);
        memberNumTv = (TextView) findViewById(R.id.group_member_num);
        groupBtn = (Button) findViewById(R.id.group_btn);
        ((TextView) findViewById(R.id.group_id)).setText(identify);
        getGroupInfo();
    }

    private void getGroupInfo() {
        // Only one id is requested, so a successful reply is read at index 0.
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(Collections.singletonList(identify), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "获取群资料失败：" + code + " " + desc);
                // Hiding the button means neither join nor chat is offered for a group whose
                // details are unknown.
                groupBtn.setVisibility(View.GONE);
                // Error 10010 gets its own message; any other code gets the general failure text.
                ToastUtil.showToast(GroupProfileActivity.this,
                        getString(code == ERR_GROUP_NOT_FOUND ? R.string.group_not_found : R.string.group_info_fail));
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> infos) {
                showGroupInfo(infos.get(0));
            }
        });
    }

    private void showGroupInfo(TIMGroupDetailInfo info) {
        nameTv.setText(info.getGroupName());
        // The member count is formatted into the group_member_num string resource.
        memberNumTv.setText(getString(R.string.group_member_num, info.getMemberNum()));
        // An empty face URL leaves the avatar as the layout set it; otherwise the file name is
        // appended to the http_url_required string followed by files/.
        if (!TextUtils.isEmpty(info.getFaceUrl())) {
            ImageLoaderUtils.displayImage(getString(R.string.http_url_required) + "files/" + info.getFaceUrl(), avatarIv);
        }
        // The button appears only after the details load, and each load replaces its click
        // listener.
        groupBtn.setVisibility(View.VISIBLE);
        if (isMember()) {
            groupBtn.setText(R.string.group_chat);
            groupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.navToChat(GroupProfileActivity.this, identify, TIMConversationType.Group);
                }
            });
        } else {
            groupBtn.setText(R.string.group_join);
            groupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGroup();
                }
            });
        }
    }

    /**
     * Membership is judged from the local group cache rather than the details just fetched, and
     * the id must match exactly.
     */
    private boolean isMember() {
        for (TIMGroupCacheInfo item : TIMGroupAssistant.getInstance().getGroups()) {
            if (item.getGroupInfo().getGroupId().equals(identify)) {
                return true;
            }
        }
        return false;
    }

    private void joinGroup() {
        // Applies to join with an empty reason message.
        GroupManagerPresenter.applyJoinGroup(identify, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "加入群组失败：" + code + " " + desc);
                ToastUtil.showToast(GroupProfileActivity.this, getString(R.string.group_join_fail));
            }

            @Override
            public void onSuccess() {
                ToastUtil.showToast(GroupProfileActivity.this, getString(R.string.group_join_succeed));
                // Reloading redraws the details and runs isMember again, so the button can switch
                // to chat.
                getGroupInfo();
            }
        });
    }
}
