/*
 * Keeps one shared instance, created on the first getInstance call, holding an active flag that
 * markActive sets to true; release does nothing.
 */
package com.elnoren.mobile.chat.manager;

public class ActiveChatTracker {

    private static ActiveChatTracker instance;
    private boolean active;

    private ActiveChatTracker() {
        // 单例
    }

    public static ActiveChatTracker getInstance() {
        if (instance == null) {
            instance = new ActiveChatTracker();
        }
        return instance;
    }


    public void markActive() {
        this.active = true;
    }

    public void release() {

    }
}
