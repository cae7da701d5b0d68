package com.elnoren.email.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnoren.email.config.Constants;

/**
 * Shows the bound account's unread inbox count, read from the mail cache, as a notification;
 * takes it away when nothing is unread.
 */
public class NotificationStarter {

    private static final String CHANNEL_ID = "email";
    private static final int NOTIFICATION_ID = 0x6d61;

    private final Context context;

    public NotificationStarter(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                notifyUnread(EmailManager.getInstance(context).getUnreadCount());
            }
        });
    }

    private void notifyUnread(int unread) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (unread <= 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        String account = new PreferenceHelper(context, Constants.SP_CONFIG_INFO).getString(Constants.SP_USER_NAME);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(account)
                .setContentText(String.valueOf(unread))
                .setNumber(unread)
                .build());
    }
}
