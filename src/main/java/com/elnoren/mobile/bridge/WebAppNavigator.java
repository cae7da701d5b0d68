/*
 * Opens one of two web app screens for a result, the viewer or the common viewer, using one launch
 * pattern: resolve the activity, attach the caller's bundle, then start from the fragment if one
 * is given so the result returns there.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.hooks.callbacks.ActivityOpener;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebAppNavigator implements ActivityOpener {
    @Override
    public void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {

        // A fragment's host activity overrides the argument; a detached fragment or a null
        // activity ends the call with nothing started.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void openOtherActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtras(bundle);
        // This is the same choice as in openWebViewer: the fragment receives onActivityResult when
        // one is present.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
