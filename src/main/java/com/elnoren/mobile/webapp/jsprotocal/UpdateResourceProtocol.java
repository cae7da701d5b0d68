/*
 * Saves a resource updated by the web page into local storage and announces the change. The
 * payload is parsed into a Resource stamped with the current account's uid and fid. One catalog id
 * is instead handled by a server sync of course resources. Every other resource is saved on a new
 * thread, where its matching resource log, if one exists, receives the stored resource's JSON. The
 * update notifier then fires on the main thread.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.resource.MyCourseResourceManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceUpdateNotifier;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

/**
 * 更新资源
 *
 */
@JsProtocol(protocolName = "CLIENT_UPDATE_RESOURCE")
public class UpdateResourceProtocol extends BaseJsProtocol {

    /**
     * Bound to the main looper in the constructor, so the worker thread can hand the notification
     * back to the UI thread.
     */
    private Handler mainHandler;

    public UpdateResourceProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleProtocol(String json) {
        try {
            if (StringUtils.isEmpty(json)) {
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            Resource resource = ResourceParser.parse(jsonObject);
            // Owner and unit come from the current account, not from the payload.
            resource.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());


            // Resources with this catalog id skip the local write and the notifier here.
            if (StringUtils.isEqual(resource.getCataid(), "100000002")) {
                MyCourseResourceManager.getInstance().syncFromServer(activity);
            } else {

                // The thread uses the application context, so it holds no reference to the
                // activity while it runs.
                final Context appContext = activity.getApplicationContext();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ResourceDao.getInstance(appContext).updateContent(resource);
                        ResourceLog resourceLog = ResourceLogDao.getInstance(appContext).getResource(
                                AccountManager.getInstance().getCurrentAccount().getUid(),
                                resource.getCataid(),
                                resource.getKey());
                        if (resourceLog != null) {
                            // The log receives the row as read back after updateContent, not the
                            // parsed payload, so both stores hold the same data.
                            Resource latestResource = ResourceDao.getInstance(appContext).getResource(
                                    AccountManager.getInstance().getCurrentAccount().getUid(),
                                    resource.getCataid(),
                                    resource.getKey()
                            );
                            resourceLog.setResourceJson(GsonProvider.getGson().toJson(latestResource));
                            ResourceLogDao.getInstance(appContext).updateResource(resourceLog);
                        }
                        // Posted only after both writes, so listeners that react to the
                        // notification see the updated rows.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResourceUpdateNotifier.getInstance().notifyUpdated();
                            }
                        });
                    }
                };

                // A new thread per call keeps the database writes off the caller's thread.
                new Thread(runnable).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
