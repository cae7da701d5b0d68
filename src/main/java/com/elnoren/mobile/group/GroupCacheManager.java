package com.elnoren.mobile.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers that the cached group data went stale (after a praise, reply or topic change), so the
 * group screens reload it, and tells observers about changed groups.
 */
public class GroupCacheManager {

    private static GroupCacheManager instance;

    private final List<GroupChangeObserver> observers = new ArrayList<>();
    private boolean dirty;

    public static synchronized GroupCacheManager getInstance() {
        if (instance == null) {
            instance = new GroupCacheManager();
        }
        return instance;
    }

    public synchronized void registerObserver(GroupChangeObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(GroupChangeObserver observer) {
        observers.remove(observer);
    }

    public void notifyGroupChanged(Group group) {
        List<GroupChangeObserver> list;
        synchronized (this) {
            list = new ArrayList<>(observers);
        }
        for (GroupChangeObserver observer : list) {
            observer.onGroupChanged(group);
        }
    }

    /**
     * The cached group data is stale.
     */
    public synchronized void markDirty() {
        dirty = true;
    }

    /**
     * Same as markDirty.
     */
    public void invalidate() {
        markDirty();
    }

    /**
     * Same as markDirty.
     */
    public void clear() {
        markDirty();
    }

    /**
     * Same as markDirty.
     */
    public void clearCache() {
        markDirty();
    }

    /**
     * Same as markDirty: the next load refreshes the data.
     */
    public void refresh() {
        markDirty();
    }

    public synchronized boolean isDirty() {
        boolean wasDirty = dirty;
        dirty = false;
        return wasDirty;
    }
}
