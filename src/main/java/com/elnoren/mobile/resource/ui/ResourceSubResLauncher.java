package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Opens a person's subscriptions (HisSubscriptionFragment) for his uid and/or puid, titled with
 * the name the caller gives ("" for the user's own), in the RoboGuice container that fragment needs.
 */
public class ResourceSubResLauncher {

    public static void openSubRes(Activity activity, String uid, String puid, String name, int from) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", HisSubscriptionFragment.class.getName());
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        intent.putExtra("name", name);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }
}
