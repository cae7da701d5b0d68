/*
 * Exposes resource content lookup and opens the resource list screen; content comes from
 * ResourceUtils2, and the screen is started through the app's fragment launcher.
 */
package com.elnoren.mobile.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.hooks.callbacks.ResourceProvider;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ui.ResourceListFragment;

public class ResourceAdapter implements ResourceProvider {
    @Override
    public Object getResourceData(Resource resource) {
        return ResourceUtils2.getContent(resource);
    }

    @Override
    public void open(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ResourceListFragment.class);
        // The caller's bundle is copied into the intent as extras for the list screen to read.
        intent.putExtras(bundle);
        ActivityLauncher.launchFragment(context, intent);
    }
}
