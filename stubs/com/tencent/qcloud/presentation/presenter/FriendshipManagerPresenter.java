// Stand-in for the Tencent IM presentation layer's FriendshipManagerPresenter: a plain in-memory
// stand-in (no chat server can be had).
package com.tencent.qcloud.presentation.presenter;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.FriendInfoView;

import java.util.Collections;

public class FriendshipManagerPresenter {
    private final FriendInfoView infoView;

    public FriendshipManagerPresenter(FriendInfoView infoView) {
        this.infoView = infoView;
    }

    /**
     * Hands the signed-in user's profile to showUserInfo as a one-item list, on the calling
     * thread; before login the view is not called.
     */
    public void getMyProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                infoView.showUserInfo(Collections.singletonList(profile));
            }
        });
    }
}
