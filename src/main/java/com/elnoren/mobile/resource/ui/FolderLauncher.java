package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.Resource;

/**
 * Opens a folder of the user's shelf on a screen of its own (FolderShelfParentActivity, given the
 * folder's Resource as "resource" in the "data" bundle).
 */
public class FolderLauncher {

    public static void open(Activity activity, Resource folder) {
        Intent intent = new Intent(activity, FolderShelfParentActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("resource", folder);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }
}
