package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;

/**
 * A folder's options on the shelf: its settings form (the folder editor, given the folder as
 * "resFolder").
 */
public class FolderOptionsHelper {

    public static void show(Activity activity, FolderInfo folder) {
        if (folder != null) {
            show(activity, ResourceUtils2.toResource(folder));
        }
    }

    public static void show(Activity activity, Resource folder) {
        if (activity == null || folder == null) {
            return;
        }
        Intent intent = new Intent(activity, CreateFolderActivity.class);
        intent.putExtra("resFolder", (Parcelable) folder);
        activity.startActivity(intent);
    }
}
