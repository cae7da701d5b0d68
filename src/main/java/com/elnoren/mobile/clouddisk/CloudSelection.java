package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

/**
 * EventBus event posted when the cloud disk changed (a move, a copy, a refreshed share): open cloud lists
 * reload; when it carries a file, that file was edited and lists rename it in place.
 */
public class CloudSelection {

    private CloudDiskFile1 file;

    public CloudSelection() {
    }

    public CloudSelection(CloudDiskFile1 file) {
        this.file = file;
    }

    public CloudDiskFile1 getFile() {
        return file;
    }

    public void setFile(CloudDiskFile1 file) {
        this.file = file;
    }
}
