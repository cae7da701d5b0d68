package com.elnoren.mobile.group.branch;

import android.content.Context;

/**
 * Same as GroupLoadListener, under the name the group list presenter uses.
 */
public abstract class GroupListener extends GroupLoadListener {

    public GroupListener(Context context) {
        super(context);
    }
}
