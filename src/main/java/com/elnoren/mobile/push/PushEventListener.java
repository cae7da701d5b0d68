package com.elnoren.mobile.push;

import android.content.Context;

/**
 * What PushManager reports from the push channels (XgNotificationHelper listens): the device token,
 * a notification, a badge count and a pass-through message.
 */
public interface PushEventListener {

    void onToken(Context context, String token);

    void onNotification(Context context, String title, String alert, String extras);

    void onBadgeCount(Context context, int count);

    void onMessage(Context context, String message);
}
