/*
 * Broadcast receiver that hands every intent it gets to a listener supplied at construction, split
 * by action. LD_NOTIFICATION_REMOVE_BROADCAST goes to notificationMessageRemove. Any other action,
 * including an intent with no action, goes to notificationMessageIncoming.
 */
package com.landicorp.android.band.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LDNotificationMessageReceiver extends BroadcastReceiver {
    private LDNotificationMessageListener mMessageListener;
    private String TAG = getClass().getSimpleName();
    /**
     * The listener must be non-null, because onReceive calls it without a check.
     */
    public LDNotificationMessageReceiver(LDNotificationMessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        if (intent.getAction()!=null&&intent.getAction().equals(LDNotificationCenterMonitorService.LD_NOTIFICATION_REMOVE_BROADCAST))
            mMessageListener.notificationMessageRemove(context, intent);
        else
            mMessageListener.notificationMessageIncoming(context, intent);
    }

    public interface LDNotificationMessageListener {
        void notificationMessageIncoming(Context context, Intent intent);
        void notificationMessageRemove(Context context, Intent intent);
    }
}
