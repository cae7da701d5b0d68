/*
 * Process-wide holder for one ShareTarget, created lazily with double-checked locking in
 * getInstance. The handler is null until setHandler is called, and getHandler returns whichever
 * handler was set last.
 */
package com.elnoren.study.share.api;

import android.support.annotation.NonNull;

public class ShareManager {

    private static ShareManager instance;
    private ShareTarget handler;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (null == instance) {
            synchronized (ShareManager.class) {
                if (null == instance) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    public ShareTarget getHandler() {
        return handler;
    }

    public void setHandler(@NonNull ShareTarget handler) {
        this.handler = handler;
    }
}
