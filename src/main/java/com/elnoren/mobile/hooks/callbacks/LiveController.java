/*
 * Hook for live streaming state: adding a status listener with LiveParams, removing it, and asking
 * whether a live is running or busy. DEFAULT keeps no listener and answers false to isLiving, and
 * to isLiveBusy for either argument, so callers see no live in progress.
 */
package com.elnoren.mobile.hooks.callbacks;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusListener;

/**
 * 直播控制接口
 */
public interface LiveController {
    
    /**
     * 开始直播
     */
    void addListener(LiveParams params, LiveStatusListener listener);
    
    /**
     * 停止直播
     */
    void removeListener(LiveStatusListener listener);
    
    /**
     * 检查直播是否开启
     */
    boolean isLiving();
    
    /**
     * 切换直播状态
     */
    boolean isLiveBusy(boolean shouldOpen);
    
    /**
     * 空实现
     */
    LiveController DEFAULT = new NoOpLiveController();
    
    class NoOpLiveController implements LiveController {
        @Override
        public void addListener(LiveParams params, LiveStatusListener listener) {
            // no-op
        }
        
        @Override
        public void removeListener(LiveStatusListener listener) {
            // no-op
        }
        
        @Override
        public boolean isLiving() {
            return false;
        }
        
        @Override
        public boolean isLiveBusy(boolean shouldOpen) {
            return false;
        }
    };
}
