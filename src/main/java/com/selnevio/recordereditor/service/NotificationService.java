/*
 * Listens for posted status-bar notifications and rebroadcasts each one's package name and id
 * inside this app.
 */
package com.selnevio.recordereditor.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

@SuppressLint("OverrideAbstract")
public class NotificationService extends NotificationListenerService {
    public static final String ACTION_SEND_WX_BROADCAST = "com.elnoren.SEND_WX_BROADCAST";

    /**
     * 收到通知时回调，发送广播
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // tickerText may be null, and string concatenation then logs the word null instead of
        // failing.
        String s = "=2==onNotificationPosted   ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName();
        Log.e("NotificationService", s);
        String pz = sbn.getPackageName();

        Intent i  = new Intent();
        // Broadcast carrying only the posting package name and notification id; only
        // receivers in this app registered for this action get it.
        i.setAction(ACTION_SEND_WX_BROADCAST);
        i.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("packageName",pz);
        bundle.putInt("id", sbn.getId());
        i.putExtras(bundle);
        sendBroadcast(i);
    }

    /**
     * Removals are passed to the base class only, and no broadcast is sent for them.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
