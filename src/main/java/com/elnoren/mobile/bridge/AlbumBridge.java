/*
 * Opens the album gallery screen for a result, copying an optional bundle into the intent's
 * extras. When a fragment is given, it supplies the host activity and receives the result itself;
 * otherwise the activity launches the screen and receives the result.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.hooks.callbacks.ActivityLauncher;

/**
 * 相册
 */
public class AlbumBridge implements ActivityLauncher {
    @Override
    public void startImagePreview(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        // Returns without launching when there is no activity, either because none was passed or
        // because the given fragment is not attached to one.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumGalleryActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
