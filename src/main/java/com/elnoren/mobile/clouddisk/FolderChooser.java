package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.cloud.CloudDiskActivity;

/**
 * Lets the user pick a folder of the cloud disk and hands it, with its parent, to a callback.
 * The pick runs in {@link CloudDiskActivity} (its folder list in chooser mode returns the tapped
 * folder as "folder"), started for a result by {@link HostActivity}. One callback is held at a
 * time: a later start replaces an earlier one, and it is called at most once.
 */
public final class FolderChooser {

    /** CloudFolderFragment's mode in which a tap returns the folder. */
    public static final int MODE_CHOOSE = 32920;

    private static FolderChooserCallback callback;

    private FolderChooser() {
    }

    public interface FolderChooserCallback {
        void onFolderChosen(CloudDiskFile1 folder, CloudDiskFile1 parentFolder);
    }

    public interface OnFolderChosenListener extends FolderChooserCallback {
    }

    public static void choose(Context context, FolderChooserCallback chooserCallback) {
        callback = chooserCallback;
        Intent intent = new Intent(context, HostActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchChooser(Context context, FolderChooserCallback chooserCallback) {
        choose(context, chooserCallback);
    }

    public static void chooseFolder(Context context, FolderChooserCallback chooserCallback) {
        choose(context, chooserCallback);
    }

    /** Records where the chosen folder sits, so the receiver gets its parent too. */
    public static void attachParent(CloudDiskFile1 folder, CloudDiskFile1 parentFolder) {
        if (folder != null) {
            folder.setParentFolder(parentFolder);
        }
    }

    static void deliverResult(CloudDiskFile1 folder) {
        FolderChooserCallback chooserCallback = callback;
        callback = null;
        if (chooserCallback != null && folder != null) {
            chooserCallback.onFolderChosen(folder, folder.getParentFolder());
        }
    }

    /**
     * Starts the folder list for a result and passes the chosen folder on; no pick drops the
     * callback.
     */
    public static class HostActivity extends FragmentActivity {

        private static final int REQUEST_CHOOSE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                Intent intent = new Intent(this, CloudDiskActivity.class);
                intent.putExtra("mode", MODE_CHOOSE);
                startActivityForResult(intent, REQUEST_CHOOSE);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CHOOSE) {
                CloudDiskFile1 folder = null;
                if (resultCode == RESULT_OK && data != null) {
                    folder = data.getParcelableExtra("folder");
                }
                if (folder != null) {
                    deliverResult(folder);
                } else {
                    callback = null;
                }
                finish();
            }
        }
    }
}
