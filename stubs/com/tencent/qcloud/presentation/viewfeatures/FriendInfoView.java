// Stand-in for the Tencent IM presentation layer's FriendInfoView: a plain in-memory stand-in (no chat server can be had).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.TIMUserProfile;

import java.util.List;

public interface FriendInfoView {
    void showUserInfo(List<TIMUserProfile> users);
}
