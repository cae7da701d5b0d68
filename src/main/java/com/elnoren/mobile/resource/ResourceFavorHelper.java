package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;

import com.gartetor.loader.Result;

import java.util.List;

/**
 * Adds a resource to the user's collection, in a chosen folder (null for the root), or removes it,
 * through ResourceManager, and reports one Result: status 1 with the message on success, 0 on
 * failure.
 */
public class ResourceFavorHelper {

    private static final long ROOT_CFID = -1;

    public interface Callback {
        void onStart();

        void onResult(Result result);
    }

    public static void addFavorite(Activity activity, Resource folder, Resource resource, Callback callback) {
        long cfid = ROOT_CFID;
        if (folder != null) {
            FolderInfo folderInfo = ResourceUtils2.getFolderInfo(folder);
            if (folderInfo != null) {
                cfid = folderInfo.getCfid();
            }
        }
        ResourceManager.getInstance().collectIntoFolder(activity, resource, cfid, new OnceCallback(callback));
    }

    public static void removeFavorite(Activity activity, Resource resource, Callback callback) {
        ResourceManager.getInstance().removeResource(activity, resource, new OnceCallback(callback));
    }

    /** Passes the first outcome on; ResourceManager may report a finished upload a second time. */
    private static class OnceCallback implements ResourceManager.CollectCallback {

        private final Callback callback;
        private boolean delivered;

        OnceCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onSuccess(Context appContext, List<Resource> items, boolean succeed, String msg) {
            deliver(succeed, msg);
        }

        @Override
        public void onFailure(Context appContext, List<Resource> items, boolean succeed, String msg) {
            deliver(succeed, msg);
        }

        private void deliver(boolean succeed, String msg) {
            if (delivered || callback == null) {
                return;
            }
            delivered = true;
            Result result = new Result();
            result.setStatus(succeed ? 1 : 0);
            result.setMessage(msg);
            callback.onResult(result);
        }
    }
}
