package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Activity启动器接口
 */
public interface ActivityStarter {
    
    /**
     * 启动Activity
     */
    void startActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 带参数启动Activity
     */
    void openWithBundle(Context context, Bundle bundle);
    
    /**
     * 带URL参数启动Activity
     */
    void openWithParams(Context context, String url, String title, String key);
    
    /**
     * 恢复Activity
     */
    void resumeActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 空实现
     */
    ActivityStarter DEFAULT = new NoOpActivityStarter();
    
    /**
     * All four methods ignore their arguments; no Activity is started or resumed.
     */
    class NoOpActivityStarter implements ActivityStarter {
        /**
         * Nothing starts, so no result arrives for requestCode.
         */
        @Override
        public void startActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        @Override
        public void openWithBundle(Context context, Bundle bundle) {
            // no-op
        }
        
        @Override
        public void openWithParams(Context context, String url, String title, String key) {
            // no-op
        }
        
        /**
         * This is a no-op like the rest; nothing is resumed.
         */
        @Override
        public void resumeActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
