/*
 * Hook that starts a micro course page from an activity or fragment with a bundle and request
 * code. DEFAULT does nothing, so the call has no effect until an implementation is set in
 * CallbackRegistry.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Bundle启动器
 */
public interface BundleLauncher {
    
    /**
     * 启动Bundle
     */
    void startMicroCourse(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 空实现
     */
    BundleLauncher DEFAULT = new NoOpBundleLauncher();
    
    class NoOpBundleLauncher implements BundleLauncher {
        @Override
        public void startMicroCourse(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
