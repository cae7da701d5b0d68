/*
 * Posts and removes status notifications on one low-importance channel, which is created on first
 * use on Android 8.0 and later. One shared instance comes from getInstance().
 * showAlertNotification builds a notification and posts it under an id, and cancelNotification
 * removes the notification with that id.
 */
package com.selnevio.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Shows and cancels the voice note's status notifications (saving, merging) on one channel.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "voice_note";
    private static NotificationHelper instance;

    private NotificationHelper() {
    }

    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Shows a notification under the id: title and text (either may be null), ongoing or not,
     * extra Notification.FLAG_* flags, and what a tap opens (may be null).
     */
    public void showAlertNotification(Context context, String title, String text, int id, boolean ongoing,
                                      int flags, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service the call does nothing.
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only if it does not exist yet, so later calls reuse it;
            // earlier Android versions build without a channel.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Voice notes",
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The app's own icon serves as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setOngoing(ongoing)
                .setWhen(System.currentTimeMillis());
        if (title != null) {
            builder.setContentTitle(title);
        }
        if (text != null) {
            builder.setContentText(text);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        Notification notification = builder.build();
        // The extra flags are ORed onto the built notification, so they add to what setOngoing set
        // rather than replace it.
        notification.flags |= flags;
        // Posting again under the same id replaces the notification already shown.
        manager.notify(id, notification);
    }

    public void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
