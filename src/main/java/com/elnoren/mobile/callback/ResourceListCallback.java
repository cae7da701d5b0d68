/*
 * Receives the list of resources once a load has finished.
 */
package com.elnoren.mobile.callback;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public interface ResourceListCallback {
    void onResourcesLoaded(List<Resource> resources);
}
