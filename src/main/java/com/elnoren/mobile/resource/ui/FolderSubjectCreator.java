package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.FolderInfo;

/**
 * Starts the form for a new subject inside a folder (CreateSubjectActivity with the subject type
 * 30720 and the folder's cfid; none for the root).
 */
public class FolderSubjectCreator {

    static final int TYPE_SUBJECT = 30720;

    public static void start(Activity activity, FolderInfo folderInfo) {
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        intent.putExtra(CreateSubjectActivity.EXTRA_TYPE, TYPE_SUBJECT);
        if (folderInfo != null) {
            intent.putExtra(CreateSubjectActivity.EXTRA_FOLDER_ID, "" + folderInfo.getCfid());
        }
        activity.startActivity(intent);
    }
}
