package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.core.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats and people the user muted ("do not disturb"), and whether chat notifications are on at all. Kept
 * in the app's preferences as comma-joined ids; every getter hands back a new list the caller may change.
 */
public class NoDisturbingStore {
    private static final String PREFS = "chat_no_disturbing";
    private static final String KEY_GROUPS = "groupIds";
    private static final String KEY_USERS = "userIds";
    private static final String KEY_NOTIFY = "notifyEnabled";

    private static SharedPreferences prefs() {
        return prefs(AppContextHolder.getContext());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<String> read(SharedPreferences prefs, String key) {
        List<String> ids = new ArrayList<>();
        for (String id : prefs.getString(key, "").split(",")) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static void write(SharedPreferences prefs, String key, List<String> ids) {
        prefs.edit().putString(key, ids == null ? "" : TextUtils.join(",", ids)).apply();
    }

    /** Chat notifications are on unless the user turned them off. */
    public static boolean isNotifyEnabled() {
        return prefs().getBoolean(KEY_NOTIFY, true);
    }

    public static void setNotifyEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_NOTIFY, enabled).apply();
    }

    public static synchronized List<String> getGroupIds() {
        return read(prefs(), KEY_GROUPS);
    }

    public static List<String> getNoDisturbingGroups() {
        return getGroupIds();
    }

    public static List<String> getMutedGroupIds() {
        return getGroupIds();
    }

    public static synchronized List<String> getUserIds() {
        return read(prefs(), KEY_USERS);
    }

    public static List<String> getNoDisturbingChats() {
        return getUserIds();
    }

    public static List<String> getMutedUserIds() {
        return getUserIds();
    }

    public static synchronized void saveGroupIds(List<String> groupIds) {
        write(prefs(), KEY_GROUPS, groupIds);
    }

    public static synchronized void saveUserIds(List<String> userIds) {
        write(prefs(), KEY_USERS, userIds);
    }

    /** Mutes the group chat; an id already muted is not added twice. */
    public static synchronized void addGroupId(String groupId) {
        List<String> ids = getGroupIds();
        if (!TextUtils.isEmpty(groupId) && !ids.contains(groupId)) {
            ids.add(groupId);
            saveGroupIds(ids);
        }
    }

    public static synchronized void removeGroupId(String groupId) {
        List<String> ids = getGroupIds();
        if (ids.remove(groupId)) {
            saveGroupIds(ids);
        }
    }

    /** Mutes or unmutes the group chat. */
    public static synchronized void setNoDisturbing(Context context, String groupId, boolean noDisturbing) {
        SharedPreferences prefs = prefs(context);
        List<String> ids = read(prefs, KEY_GROUPS);
        if (noDisturbing && !ids.contains(groupId)) {
            ids.add(groupId);
        } else if (!noDisturbing) {
            ids.remove(groupId);
        } else {
            return;
        }
        write(prefs, KEY_GROUPS, ids);
    }
}
