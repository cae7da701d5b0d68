package com.elnoren.mobile.push;

import android.content.Context;

/**
 * Takes the app's own push messages: a pass-through message, and a custom notification the user
 * opened (PushMessageHandler).
 */
public interface PushMessageListener {

    void onMessage(Context context, String message);

    void onNotification(Context context, String title, String alert, String extras);
}
