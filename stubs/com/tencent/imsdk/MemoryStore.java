// Part of the stand-in for the Tencent IM SDK (not an SDK class): a plain in-memory stand-in for the
// IM server, since no chat server can be had. It is one process-wide store of the signed-in user,
// the groups and every user's conversations; the SDK stand-in classes read and change it. It starts
// with the groups of the server stand-in's data.json.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MemoryStore {
    static String loginUser;
    private static long lastSeq;
    private static int lastGroupNo;
    /** Keyed by owner, type and peer. */
    private static final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static TIMGroupAssistantListener groupListener;

    static {
        // the groups the server stand-in starts with (txgroup in its data.json), each with its owner as member
        try (Reader in = new InputStreamReader(MemoryStore.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            for (JsonElement row : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("txgroup")) {
                JsonObject g = row.getAsJsonObject();
                Group group = new Group(g.get("groupid").getAsString(), "Public", g.get("groupname").getAsString());
                group.faceUrl = g.get("grouppic").getAsString();
                group.members.add(g.get("userid").getAsString());
                groups.put(group.id, group);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private MemoryStore() {
    }

    public static final class Group {
        public final String id;
        public final String type;
        public String name;
        public String faceUrl = "";
        /** Owner first. */
        public final Set<String> members = new LinkedHashSet<>();

        Group(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public TIMGroupDetailInfo toDetailInfo() {
            return new TIMGroupDetailInfo(id, type, name, faceUrl, members.size());
        }
    }

    static long nextSeq() {
        return ++lastSeq;
    }

    static TIMConversation getConversation(String owner, TIMConversationType type, String peer) {
        String key = owner + "\n" + type + "\n" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(owner, type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    static List<TIMConversation> getConversationsOf(String owner) {
        List<TIMConversation> result = new ArrayList<>();
        for (TIMConversation conversation : conversations.values()) {
            if (conversation.hasMessages() && conversation.getOwner().equals(owner)) {
                result.add(conversation);
            }
        }
        Collections.sort(result, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(b.lastSeq(), a.lastSeq());
            }
        });
        return result;
    }

    static Group addGroup(String type, String name, String owner, List<String> members) {
        lastGroupNo++;
        Group group = new Group("@TGS" + (1000000 + lastGroupNo), type, name);
        group.members.add(owner);
        if (members != null) {
            group.members.addAll(members);
        }
        groups.put(group.id, group);
        return group;
    }

    /** The group, or null when no group has that id. */
    public static Group getGroup(String id) {
        return groups.get(id);
    }

    /** The groups the user belongs to, oldest first. */
    public static List<Group> getGroupsOf(String user) {
        List<Group> result = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(user)) {
                result.add(group);
            }
        }
        return result;
    }

    public static void setGroupListener(TIMGroupAssistantListener listener) {
        groupListener = listener;
    }

    /** Tells the listener, if the signed-in user is a member, that the group was added or changed. */
    public static void notifyGroupChanged(Group group, boolean added) {
        if (groupListener == null || !group.members.contains(loginUser)) {
            return;
        }
        TIMGroupCacheInfo info = new TIMGroupCacheInfo(group.toDetailInfo());
        if (added) {
            groupListener.onGroupAdd(info);
        } else {
            groupListener.onGroupUpdate(info);
        }
    }
}
