// Stand-in for the Tencent IM SDK's TIMGroupDetailInfo: a plain in-memory stand-in (no chat server can be had).
// A copy of a group's data at the time it was asked for.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupType;
    private final String groupName;
    private final String faceUrl;
    private final long memberNum;

    /** Made by the stand-in's MemoryStore. */
    public TIMGroupDetailInfo(String groupId, String groupType, String groupName, String faceUrl, long memberNum) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.faceUrl = faceUrl;
        this.memberNum = memberNum;
    }

    public String getGroupId() {
        return groupId;
    }

    /** "Public", "Private", ... as given to createGroup. */
    public String getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    /** As set by modifyGroupInfo; "" until then. */
    public String getFaceUrl() {
        return faceUrl;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
