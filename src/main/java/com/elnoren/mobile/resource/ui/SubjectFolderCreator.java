package com.elnoren.mobile.resource.ui;

import android.app.Activity;

import com.elnoren.mobile.resource.FolderInfo;

/**
 * A new subject in a folder of the shelf, through the same form FolderSubjectCreator opens.
 */
public class SubjectFolderCreator {

    public static void create(Activity activity, FolderInfo folderInfo) {
        FolderSubjectCreator.start(activity, folderInfo);
    }
}
