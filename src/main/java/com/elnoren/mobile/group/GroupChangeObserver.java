package com.elnoren.mobile.group;

/**
 * Told by GroupCacheManager when a group's state changed.
 */
public interface GroupChangeObserver {

    void onGroupChanged(Group group);
}
