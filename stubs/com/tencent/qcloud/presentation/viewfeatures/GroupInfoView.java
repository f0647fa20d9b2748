// Stand-in for the Tencent IM presentation layer's GroupInfoView: a plain in-memory stand-in (no chat server can be had).
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.List;

public interface GroupInfoView {
    void showGroupInfo(List<TIMGroupDetailInfo> groupInfos);
}
