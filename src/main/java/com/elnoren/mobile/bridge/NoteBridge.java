/*
 * Opens the micro course list fragment for a result through the fragment launcher, passing the
 * bundle along.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.hooks.callbacks.BundleLauncher;
import com.elnoren.mobile.note.ui.MicroCourseListFragment;

/**
 * 笔记
 */
public class NoteBridge implements BundleLauncher {
    @Override
    public void startMicroCourse(Activity activity, Fragment fragment,Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        // A fragment's host activity is preferred, and with no activity nothing is launched; when
        // a fragment is given, it is the launcher, so it gets the result.
        if (activity == null) {
            return;
        }
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment,MicroCourseListFragment.class, bundle, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, MicroCourseListFragment.class, bundle, requestCode);
        }
    }
}
