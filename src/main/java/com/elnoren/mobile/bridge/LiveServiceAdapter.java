/*
 * Routes live-session queries and status listeners to the live state helpers and the status
 * manager, each reached through the application context.
 */
package com.elnoren.mobile.bridge;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.hooks.callbacks.LiveController;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStateChecker;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatusListener;

public class LiveServiceAdapter implements LiveController {


    @Override
    public boolean isLiveBusy(boolean autoShow) {
        // The flag comes from isLiveActive, so true means a live session is active. The toast
        // appears only when that holds and autoShow is set, and the same value is returned either
        // way.
        boolean isLiveStop = LiveStateManager.isLiveActive();
        if (isLiveStop && autoShow) {
            LiveStateManager.showLiveStateToast(AppContextHolder.getContext());
        }
        return isLiveStop;
    }

    @Override
    public void addListener(LiveParams params, LiveStatusListener callback) {
        LiveStatusManager.getInstance(AppContextHolder.getContext()).watch(params,callback);
    }

    @Override
    public void removeListener(LiveStatusListener callback) {
        LiveStatusManager.getInstance(AppContextHolder.getContext()).removeListener(callback);
    }

    @Override
    public boolean isLiving() {
        return LiveStateChecker.isEnabled();
    }
}
