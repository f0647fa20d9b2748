/*
 * Adapts one cached SDK group to ProfileSummary. The id, name and face URL are read from the held
 * cache entry on each call, and a click opens the group's profile screen.
 */
package com.tt.love_agriculture.TencentIM.model;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tt.love_agriculture.TencentIM.ui.GroupProfileActivity;

/**
 * 我加入的一个群组
 */
public class GroupProfile implements ProfileSummary {

    private TIMGroupCacheInfo profile;

    public GroupProfile(TIMGroupCacheInfo profile) {
        this.profile = profile;
    }

    @Override
    public String getIdentify() {
        return profile.getGroupInfo().getGroupId();
    }

    @Override
    public String getName() {
        return profile.getGroupInfo().getGroupName();
    }

    @Override
    public String getAvatarUrl() {
        return profile.getGroupInfo().getFaceUrl();
    }

    @Override
    public void onClick(Context context) {
        Intent intent = new Intent(context, GroupProfileActivity.class);
        intent.putExtra("identify", getIdentify());
        // Passes the group id under "identify" together with isIn set to true.
        intent.putExtra("isIn", true);
        context.startActivity(intent);
    }
}
