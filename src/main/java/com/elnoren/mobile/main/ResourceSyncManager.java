/*
 * Loads course resources through MyCourseResourceManager. Its list listener stores them, builds a
 * tree under a new root and passes the flat list to the callback. When the list is empty and no
 * server sync has reported yet, cancelLoad asks for a sync from the server. When the load listener
 * reports success or failure, loaded is set and the local load runs again, so the fallback stops
 * once a sync has reported.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载资源列表，列表为空时从服务器同步一次
 */
public class ResourceSyncManager {
    private Context context;
    private List<Resource> resources = new ArrayList<>();
    private boolean loaded = false;
    private Resource currentResource = null;
    private ListCallback<Resource> callback;

    public ResourceSyncManager(Context context, ListCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        // Both listeners are registered here and removed by unregisterListeners; the owner must
        // call that to detach them.
        MyCourseResourceManager.getInstance().addListListener(resourceListener);
        MyCourseResourceManager.getInstance().addLoadListener(errorListener);
    }

    private boolean loading = false;

    public void refresh() {
        if (loading) {
            return;
        }
        // Cleared only in onLoaded, so a load that never reports blocks later refreshes.
        loading = true;
        loadResources();
    }

    private void loadResources() {
        MyCourseResourceManager.getInstance().loadResources(context);
    }

    private void cancelLoad() {
        // Asks for a sync from the server; errorListener then reloads the local list.
        MyCourseResourceManager.getInstance().syncFromServer(context);
    }

    MyCourseResourceManager.ResourceListListener resourceListener = new MyCourseResourceManager.ResourceListListener() {

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoaded(List<Resource> resources) {
            loading = false;
            ResourceSyncManager.this.resources.clear();
            ResourceSyncManager.this.resources.addAll(resources);
            // A new root is built on each load, replacing the previous tree. getCurrentResource
            // returns null until the first load.
            Resource rootResource = MyCourseResourceManager.createRootResource();
            MyCourseResourceManager.buildResourceTree(rootResource, resources);
            currentResource = rootResource;

            if (ResourceSyncManager.this.resources.isEmpty() && !loaded) {
                cancelLoad();
            }

            // The callback receives the flat list; the tree can only be reached through
            // getCurrentResource.
            callback.onListLoaded(ResourceSyncManager.this.resources);
        }
    };

    public Resource getCurrentResource(){
        return currentResource;
    }

    MyCourseResourceManager.ResourceLoadListener errorListener = new MyCourseResourceManager.ResourceLoadListener() {
        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadSuccess(List<Resource> resources, String message, Result result) {
            // message and result are not used; success and failure both mark the sync as done and
            // reload.
            loaded = true;
            loadResources();
        }

        @Override
        public void onLoadFailed(String message) {
            loaded = true;
            loadResources();
        }
    };

    public void unregisterListeners(){
        MyCourseResourceManager.getInstance().removeListListener(resourceListener);
        MyCourseResourceManager.getInstance().removeLoadListener(errorListener);
    }
}
