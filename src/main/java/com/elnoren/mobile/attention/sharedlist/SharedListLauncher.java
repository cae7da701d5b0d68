package com.elnoren.mobile.attention.sharedlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;

/**
 * Opens a user's action track (ActionTrackFragment) with a title, in the swipe-back container.
 */
public class SharedListLauncher {

    private SharedListLauncher() {
    }

    /**
     * uid or puid may be null; with neither the current account's track opens.
     */
    public static void openSharedList(Context context, String title, String uid, String puid) {
        Intent intent = new Intent(context, SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", ActionTrackFragment.class.getName());
        intent.putExtra("isShowTitle", true);
        intent.putExtra("title", title);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
