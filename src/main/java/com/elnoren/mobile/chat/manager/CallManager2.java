/*
 * Keeps one shared instance that reports whether the chat SDK client has logged in before, and
 * registers a receiver for the SDK's incoming-call broadcast action.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.IntentFilter;

import com.elnoren.mobile.chat.receiver.CallReceiver;
import com.hyphenate.chat.EMClient;

public class CallManager2 {

    private static CallManager2 INSTANCE;

    /**
     * The constructor stores itself in the static field, so getInstance only has to call new and
     * then read the field back.
     */
    protected CallManager2() {
        INSTANCE = this;
    }

    public static CallManager2 getInstance() {
        if (INSTANCE == null) {
            new CallManager2();
        }

        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public boolean callEnabled;

    public boolean receiverRegistered;


    /**
     * 全局监听呼叫信息
     */
    public void registerCallReceiver(Context context) {
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance()
                .callManager()
                .getIncomingCallBroadcastAction());

        // Each call registers a new receiver instance, so calling this twice delivers each
        // incoming-call broadcast twice.
        context.registerReceiver(new CallReceiver(), callFilter);
    }
}
