package com.elnoren.mobile.clouddisk.ui;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.List;

/**
 * What a {@link CloudFolderFragment} asks of the hub it sits in while folders are ticked: the hub keeps the
 * selection ({@link CloudDiskFragment} is that hub in {@link CloudChooseFolderActivity}).
 */
public interface FolderChooserActivity {

    void addFile(CloudDiskFile1 file);

    /** The live selection; callers remove from it directly. */
    List<CloudDiskFile1> getSelectedFiles();
}
