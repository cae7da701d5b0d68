package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts the group list's editor (the items of the folder given, mode 1 for its pinned items only)
 * and the move screen (the groups given, into a folder the user picks). Both answer RESULT_OK with
 * a "result" bundle: "changed" for the editor, "moved" and "newFolderList" for the move.
 */
public class GroupActions {

    public static void startEdit(Activity activity, GroupId folder, int mode, int requestCode) {
        Intent intent = new Intent(activity, GroupEditActivity.class);
        intent.putExtra(GroupEditActivity.EXTRA_FOLDER, folder);
        intent.putExtra(GroupEditActivity.EXTRA_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startMove(Activity activity, ArrayList<GroupId> groups, int requestCode) {
        Intent intent = new Intent(activity, GroupEditActivity.class);
        intent.putParcelableArrayListExtra(GroupEditActivity.EXTRA_MOVE_GROUPS, groups);
        activity.startActivityForResult(intent, requestCode);
    }
}
