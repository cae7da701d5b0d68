/*
 * Keeps a list screen supplied with the groups cached by the GroupManager singleton, and loads
 * them when that cache is empty. The constructor registers a listener with the manager and stop
 * removes it. Each refresh reads the cached groups and asks for a load only while no load has
 * begun. It then always passes the current list to the callback, even when that list is empty.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.ListCallback;

import java.util.ArrayList;
import java.util.List;

public class GroupListPresenter {

    private Context context;
    private ListCallback<Group> callback;
    private List<Group> groups = new ArrayList<>();

    /**
     * Set when any load starts, succeeds or fails, so an empty result after a failed load does not
     * trigger another load.
     */
    private boolean loaded = false;
    private boolean started = false;

    private GroupListener groupListener;

    public GroupListPresenter(ListCallback<Group> callback, Context context) {
        this.callback = callback;
        this.context = context;
        groupListener = new GroupEventListener(context);
        GroupManager.getInstance(this.context).addListener(groupListener);
    }


    /**
     * Only the first call has an effect; stop does not reset started, so calling start after stop
     * does nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        refreshGroups();
    }

    /** Reads the groups again (loading them if there are none yet) and hands them on. */
    public void refresh() {
        refreshGroups();
    }

    private void refreshGroups() {
        groups = GroupManager.getInstance(context).getAllItems();
        if (groups.isEmpty()) {
            if (!loaded) { // 第一次刷新时检查, 没有群时加载
                loadGroups();
            }
        }
        // The callback can get an empty list before a load finishes; the listener calls
        // refreshGroups again on success or error with the new contents.
        callback.onDataLoaded(groups);
    }

    private void loadGroups() {
        GroupManager.getInstance(this.context).loadGroupList(this.context, GroupManager.LoadMode.LOAD);
    }

    public void stop() {
        GroupManager.getInstance(this.context).removeListener(groupListener);
    }


    private class GroupEventListener extends GroupListener {

        public GroupEventListener(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode mode) {
            loaded = true;
        }

        @Override
        public void onLoadFinish(GroupManager.LoadMode mode) {
        }

        @Override
        public void onLoadSuccess(GroupManager.LoadMode mode, String folderId) {
            loaded = true;
            refreshGroups();
        }

        @Override
        public void onLoadError(GroupManager.LoadMode mode, String folderId) {
            loaded = true;
            refreshGroups();
        }
    }
}
