package com.elnoren.mobile.resource.ui;

import com.elnoren.mobile.resource.Resource;

/**
Xfor the root, and its resource, null for the root), or the picker cancelled.
 */
public final class FolderSelector {

    public interface ResourceSelectListener {
        void onResourceSelected(long cfid, Resource folder);
    }

    public interface CancelListener {
        void onCancel();
    }

    private FolderSelector() {
    }
}
