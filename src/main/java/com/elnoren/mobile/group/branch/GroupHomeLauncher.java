package com.elnoren.mobile.group.branch;

import android.content.Context;

/**
 * Opens a group's home (its topic board) from its ids: GroupNavigator.openTopicList.
 */
public class GroupHomeLauncher {

    private GroupHomeLauncher() {
    }

    public static void open(Context context, String groupId, String bbsId, String name) {
        GroupNavigator.openTopicList(context, groupId, bbsId, name);
    }
}
