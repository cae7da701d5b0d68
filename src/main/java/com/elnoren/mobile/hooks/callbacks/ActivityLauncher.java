/*
 * Hook that opens an image preview from an activity or fragment with a bundle and request code.
 * DEFAULT ignores every call, so nothing opens until an implementation is installed in
 * CallbackRegistry.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Activity启动器
 */
public interface ActivityLauncher {
    
    /**
     * 启动Activity
     */
    void startImagePreview(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 空实现
     */
    ActivityLauncher DEFAULT = new NoOpActivityLauncher();
    
    class NoOpActivityLauncher implements ActivityLauncher {
        @Override
        public void startImagePreview(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
