package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
 * The callbacks of the resource folder picker (ResourceSelector): the folder chosen (its cfid, -1
 * for the root, and its resource, null for the root), or the picker closed.
 */
public final class FolderChooser {

    public interface OnFolderSelectedListener {
        void onFolderSelected(long cfid, Resource folder);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private FolderChooser() {
    }
}
