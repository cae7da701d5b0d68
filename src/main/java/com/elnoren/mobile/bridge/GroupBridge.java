/*
 * Launches group-related screens: a notification fragment and the group invite screen for a
 * result, group creation with an optional bundle, and a group's topic list. The result-returning
 * launches prefer a given fragment, using its host activity, and return silently when no activity
 * can be found.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.hooks.callbacks.ActivityStarter;
import com.elnoren.mobile.notify.ui.NotifyFragment;

public class GroupBridge implements ActivityStarter {

    @Override
    public void startActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        // NotifyFragment is started through the fragment launcher, so the result reaches whichever
        // of the fragment or the activity launched it.
        if (fragment != null) {
            FragmentLauncher.startFragmentForResult(fragment, NotifyFragment.class, bundle, requestCode);
        } else {
            FragmentLauncher.startFragmentForResult(activity, NotifyFragment.class, bundle, requestCode);
        }
    }

    @Override
    public void openWithParams(Context context, String groupId, String bbsId, String name) {
        // Only groupId is used; bbsId and name are ignored and empty strings are passed instead.
        GroupNavigator.openTopicList(context, groupId, "", "");
    }

    @Override
    public void openWithBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CreateNewGroupActivity.class);
        // A null bundle starts group creation with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public void resumeActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupInviteActivity.class);
        // Unlike openWithBundle, the bundle is nested under the single extra "args" rather than
        // spread into the intent's extras, so its values are read back through that key.
        intent.putExtra("args", bundle);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
