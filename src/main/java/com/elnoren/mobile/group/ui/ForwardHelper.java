package com.elnoren.mobile.group.ui;

/**
 * Forwarding into a group or notebook; callers hear of its progress through ForwardCallback.
 */
public class ForwardHelper {

    /** Told when a forward starts loading, when loading ends and when the forward succeeded. */
    public interface ForwardCallback {
        void onLoadingStart();

        void onLoadingFinish();

        void onSuccess();
    }
}
