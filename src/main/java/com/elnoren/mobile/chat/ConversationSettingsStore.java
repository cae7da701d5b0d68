/*
 * Keeps three lists of ids, each stored as one comma-joined string under its own key through the
 * inherited getString and putString. Each getter splits the stored string back into a fresh list,
 * and each setter replaces the whole stored string, so callers change a list by reading it,
 * editing it and writing it back.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.dao.BaseSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天设置存储
 */
public class ConversationSettingsStore extends BaseSettings {

    public static List<String> getUsersOfNotificationDisabled(Context context) {
        String notifyStr = getString(context, "UsersOfNotificationDisabled", "");
        return splitIds(notifyStr);
    }

    public static List<String> getGroupsOfNotificationDisabled(Context context) {
        String notifyStr = getString(context, "GroupsOfNotificationDisabled", "");
        return splitIds(notifyStr);
    }

    public static List<String> getGroupsOfNotificationDisabledNew(Context context) {
        String notifyStr = getString(context, "GroupsOfNotificationDisabledNew", "");
        return splitIds(notifyStr);
    }

    public static void setUsersOfNotificationDisabled(Context context, List<String> value) {
        putString(context, "UsersOfNotificationDisabled", joinIds(value));
    }

    public static void setGroupsOfNotificationDisabled(Context context, List<String> value) {
        putString(context, "GroupsOfNotificationDisabled", joinIds(value));
    }

    public static void setGroupsOfNotificationDisabledNew(Context context, List<String> value) {
        putString(context, "GroupsOfNotificationDisabledNew", joinIds(value));
    }

    /**
     * Null or empty gives an empty string; otherwise each id gets a trailing comma and the last
     * one is dropped, so ["a", "b"] becomes "a,b". An id that itself contains a comma comes back
     * as two ids.
     */
    private static String joinIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id);
            sb.append(",");
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Empty pieces are skipped, so "" gives an empty list and "a,,b" gives ["a", "b"].
     */
    private static List<String> splitIds(String notifyStr) {
        String[] notifies = notifyStr.split(",");
        List<String> ids = new ArrayList<String>();
        for (String notify : notifies) {
            if (!TextUtils.isEmpty(notify)) {
                ids.add(notify);
            }
        }
        return ids;
    }
}
