package com.elnoren.mobile.group.branch;

import android.content.Context;

/**
 * Told by GroupManager how a load of the group list goes: start, success or error, then end and
 * finish. Every step does nothing unless overridden.
 */
public abstract class GroupLoadListener {

    protected final Context context;

    public GroupLoadListener(Context context) {
        this.context = context;
    }

    public void onLoadStart(GroupManager.LoadMode mode) {
    }

    public void onLoadSuccess(GroupManager.LoadMode mode, String message) {
    }

    public void onLoadError(GroupManager.LoadMode mode, String message) {
    }

    public void onLoadEnd(GroupManager.LoadMode mode) {
    }

    public void onLoadFinish(GroupManager.LoadMode mode) {
    }
}
