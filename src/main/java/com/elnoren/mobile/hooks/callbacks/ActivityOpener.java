package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Activity打开器
 */
public interface ActivityOpener {
    
    /**
     * 打开Activity
     */
    void openActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 打开另一个Activity
     */
    void openOtherActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 空实现
     */
    ActivityOpener DEFAULT = new NoOpActivityOpener();
    
    /**
     * Both methods are no-ops; no result arrives for requestCode.
     */
    class NoOpActivityOpener implements ActivityOpener {
        @Override
        public void openActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * This ignores its arguments, the same as openActivity.
         */
        @Override
        public void openOtherActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
