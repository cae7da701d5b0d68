/*
 * Hands a chosen Resource back from ResourceFolderChooserActivity to the caller through a static
 * listener. start stores the listener and launches the activity, and deliverResult calls the
 * listener at most once and then clears it. Only one listener is held, so a second start before
 * delivery replaces the first.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class ResourceFolderChooser {
    private static OnResourceChosenListener callback;

    public interface OnResourceChosenListener {
        void onResourceChosen(Resource resource);
    }

    private ResourceFolderChooser() {
    }

    public static void start(Activity act, OnResourceChosenListener callback) {
        ResourceFolderChooser.callback = callback;
        Intent intent = new Intent(act, ResourceFolderChooserActivity.class);
        act.startActivity(intent);
    }

    public static void start(Activity act, String placeholderFolderKey, ArrayList<Resource> holdResourceList, OnResourceChosenListener callback) {
        ResourceFolderChooser.callback = callback;
        Intent intent = new Intent(act, ResourceFolderChooserActivity.class);
        intent.putExtra("placeholderFolderKey", placeholderFolderKey);
        intent.putExtra("holdResourceList", holdResourceList);
        act.startActivity(intent);
    }

    public static void deliverResult(Resource resource) {
        if (callback != null) {
            callback.onResourceChosen(resource);
        }
        // The listener is cleared even when none was set, so a repeated deliverResult does
        // nothing.
        callback = null;
    }
}
