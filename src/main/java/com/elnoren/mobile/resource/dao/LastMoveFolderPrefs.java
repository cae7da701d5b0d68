/*
 * Saves and reads, per user, the id of the last folder used for a move, with separate entries for
 * moves inside a group. Each key is the base name, an underscore and the user id, so user "42"
 * uses "lastMoveFolderId_42" and "groupLastMoveFolderId_42". The getters pass the caller's default
 * on to BaseSettings.getLong.
 */
package com.elnoren.mobile.resource.dao;

import android.content.Context;

import com.elnoren.mobile.dao.BaseSettings;

public class LastMoveFolderPrefs extends BaseSettings {

    public static final String KEY_LAST_MOVE_FOLDER = "lastMoveFolderId";

    public static final String KEY_GROUP_LAST_MOVE_FOLDER = "groupLastMoveFolderId";

    public static void saveLastMoveFolderId(Context context, String userId, long folderId) {
        putLong(context, KEY_LAST_MOVE_FOLDER + "_"+ userId, folderId);
    }

    public static long getLastMoveFolderId(Context context, String userId, long defaltFolderId) {
        return getLong(context, KEY_LAST_MOVE_FOLDER + "_"+ userId, defaltFolderId);
    }

    /**
     * 小组内最近一次的移动文件夹ID
     */
    public static void saveGroupLastMoveFolderId(Context context, String userId, long folderId) {
        putLong(context, KEY_GROUP_LAST_MOVE_FOLDER + "_"+ userId, folderId);
    }

    public static long getGroupLastMoveFolderId(Context context, String userId, long defaltFolderId) {
        return getLong(context, KEY_GROUP_LAST_MOVE_FOLDER + "_"+ userId, defaltFolderId);
    }

}
