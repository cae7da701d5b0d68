/*
 * Wraps one Folders object, set in the constructor and never replaced afterwards.
 */
package com.elnoren.mobile.notify.model;

import com.elnoren.mobile.notify.bean.Folders;

public class FoldersHolder {
    private Folders folders;

    public FoldersHolder(Folders folders) {
        this.folders = folders;
    }

    public Folders getFolders() {
        return folders;
    }
}
