package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 字符串参数Activity启动器
 */
public interface StringActivityLauncher {
    
    /**
     * 带字符串参数启动Activity
     */
    void launchWithStrings(Activity activity, Fragment fragment, String url, String title, int requestCode);
    
    /**
     * 带字符串参数启动Activity
     */
    void openWithStrings(Context context, String url, String title);
    
    /**
     * 空实现
     */
    StringActivityLauncher DEFAULT = new NoOpStringActivityLauncher();
    
    /**
     * Both methods ignore url and title; nothing is opened.
     */
    class NoOpStringActivityLauncher implements StringActivityLauncher {
        /**
         * No result arrives for requestCode.
         */
        @Override
        public void launchWithStrings(Activity activity, Fragment fragment, String url, String title, int requestCode) {
            // no-op
        }
        
        @Override
        public void openWithStrings(Context context, String url, String title) {
            // no-op
        }
    };
}
