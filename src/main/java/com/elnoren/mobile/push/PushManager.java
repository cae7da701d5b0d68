package com.elnoren.mobile.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;

/**
 * Registers the device with the push service and passes what the push receivers get on to the one
 * listener (XgNotificationHelper): the token on registration, pass-through messages.
 */
public class PushManager {

    private static final String TAG = "PushManager";

    private static final PushManager INSTANCE = new PushManager();

    private PushEventListener listener;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setListener(PushEventListener listener) {
        this.listener = listener;
    }

    public void registerPush(Context context) {
        XGPushManager.registerPush(context);
    }

    public void unregisterPush(Context context) {
        XGPushManager.unregisterPush(context);
    }

    public void onRegisterSuccess(Context context, String token) {
        if (listener != null) {
            listener.onToken(context, token);
        }
    }

    public void onRegisterFailed(Context context, int errorCode) {
        Log.d(TAG, "register failed: " + errorCode);
    }

    public void onPassThroughMessage(Context context, String content) {
        if (listener != null) {
            listener.onMessage(context, content);
        }
    }
}
