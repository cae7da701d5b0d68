/*
 * Receives the list of groups once a load has finished.
 */
package com.elnoren.mobile.callback;

import com.elnoren.mobile.group.Group;

import java.util.List;

public interface GroupListCallback {
    void onGroupsLoaded(List<Group> groups);
}
