/*
 * Sends top-sign set or reset requests and folder moves for single resources. A repeat call for a
 * resource whose earlier request has not finished is dropped. Pending requests are tracked by
 * cataid and key in two lists: entries are added on the calling thread and removed when the result
 * arrives. For top-sign requests, the database is updated on the loader thread and the in-memory
 * copy on the handler thread, before the listener hears the outcome.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataLoadThread;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceCollector {

    /**
     * The Handler is bound to the constructing thread's looper, and collect posts its completion
     * work there.
     */
    private Handler handler = new Handler();
    private List<Resource> pendingCollects = new ArrayList<Resource>();
    private List<Resource> pendingMoves = new ArrayList<Resource>();

    /**
     * topSign 0 picks the reset URL and any other value picks the set URL; both carry uid, key,
     * cataid and the resource's cfid. A duplicate call returns before onStart, so its listener
     * gets no callbacks.
     */
    public void collect(final Context context, final String uid, final Resource resource, final int topSign, final CollectListener listener) {
        // a request for this resource is already running
        for (Resource res : pendingCollects) {
            if (StringUtils.isEqual(res.getCataid(), resource.getCataid()) && StringUtils.isEqual(res.getKey(), resource.getKey())) {
                return;
            }
        }
        pendingCollects.add(resource);

        final String apiUrl;
        if (topSign == 0) {
            apiUrl = ApiUrls.getResetTopSignUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        } else {
            apiUrl = ApiUrls.getSetTopSignUrl(uid, resource.getKey(), resource.getCataid(), resource.getCfid());
        }

        Bundle data = new Bundle();
        data.putString("apiUrl", apiUrl);
        // The URL is handed to DataLoadThread in a Bundle under the apiUrl key, with loader id 0.
        DataLoadThread dlt = new DataLoadThread(context, 0, data);
        dlt.setOnCompleteListener(new DataLoadThread.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, boolean bVal, int loaderId, final Result result) {
                // Runs on the loader thread; the local table is updated with the requested topSign
                // only when the server returned success.
                DataParser.parseResultStatus(context, result);
                if (result.getStatus() == 1) {
                    ResourceDao.getInstance(context).updateTopSign(uid, resource.getCataid(), resource.getKey(), topSign);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The pending entry is cleared before the account check, so a later
                        // collect for this resource is allowed even after an account switch.
                        Iterator<Resource> iterator = pendingCollects.iterator();
                        while (iterator.hasNext()) {
                            Resource res = iterator.next();
                            if (StringUtils.isEqual(res.getCataid(), resource.getCataid()) && StringUtils.isEqual(res.getKey(), resource.getKey())) {
                                iterator.remove();
                                break;
                            }
                        }

                        // If the current account differs from uid, the in-memory update and the
                        // listener are skipped, although the database row was already updated on
                        // the loader thread.
                        if (!StringUtils.isEqual(AccountManager.getInstance().getAccount().getUid(), uid)) return;
                        if (result.getStatus() == 1) {
                            // The matcher sets topSign on the matched in-memory copy and accepts
                            // it.
                            ResourceManager.getInstanceForAccount(context).updateResource(resource, new ResourceManager.ResourceMatcher() {
                                @Override
                                public boolean matches(Resource source, Resource matched) {
                                    matched.setTopsign(topSign);
                                    return true;
                                }
                            });
                        }
                        if (listener != null) {
                            listener.onComplete(result.getStatus() == 1, result.getMessage(), uid, resource, topSign);
                        }
                    }
                });
            }
        });
        // onStart fires before the thread starts, so it comes before onComplete.
        if (listener != null) {
            listener.onStart(uid, resource, topSign);
        }
        dlt.start();
    }

    public interface CollectListener {
        void onStart(String uid, Resource resource, int topSign);

        void onComplete(boolean success, String msg, String uid, Resource resource, int topSign);
    }

    /**
     * Moves one resource through uploadToFolder. A repeat call for a resource that is still
     * pending returns without calling the callback. The pending entry is removed when the result
     * arrives, and then the result is forwarded.
     */
    public void move(Context context, final Resource resource, Resource targetFolder, final ResourceManager.SyncCallback callback) {
        for (Resource res : pendingMoves) {
            if (StringUtils.isEqual(res.getCataid(), resource.getCataid()) && StringUtils.isEqual(res.getKey(), resource.getKey())) {
                return;
            }
        }
        pendingMoves.add(resource);
        List<Resource> resources = new ArrayList<Resource>();
        resources.add(resource);

        ResourceManager.getInstanceForAccount(context).uploadToFolder(context, resources, targetFolder, new ResourceManager.SyncCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(Result result) {
                Iterator<Resource> iterator = pendingMoves.iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (StringUtils.isEqual(res.getCataid(), resource.getCataid()) && StringUtils.isEqual(res.getKey(), resource.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

}
