/*
 * Starts the login info screen with uid and puid as extras, either as a plain start from any
 * context or for a result from a fragment or activity.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.hooks.callbacks.StringActivityLauncher;
import com.elnoren.mobile.login.ui.LoginInfoActivity;

public class LoginInfoAdapter implements StringActivityLauncher {

    @Override
    public void launch(Context context, String uid, String puid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        // Empty or null ids are left out, so the screen gets no extra at all rather than an empty
        // string.
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid + "");
        }
        if (!TextUtils.isEmpty(puid)) {
            intent.putExtra("puid", puid + "");
        }
        context.startActivity(intent);
    }

    @Override
    public void launch(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        // A given fragment wins: its host activity replaces the passed one and the result goes to
        // the fragment. A detached fragment gives null, and then nothing is launched.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        if (!TextUtils.isEmpty(uid)) {
            intent.putExtra("uid", uid);
        }
        if (!TextUtils.isEmpty(puid)) {
            intent.putExtra("puid", puid);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
