/*
 * Hook that opens a web viewer and other pages from an activity or fragment. openPersonDetail is a
 * default method that hands the person's uid and puid to whatever StringActivityLauncher
 * CallbackRegistry holds at call time. Because of that lookup, profile opening works even when
 * this opener is the no-op DEFAULT, as long as a real string launcher is set.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * Activity打开器
 */
public interface ActivityOpener {
    
    /**
     * 打开Activity
     */
    void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * 打开另一个Activity
     */
    void openOtherActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode);
    
    /**
     * Opens a person's profile page, through the StringActivityLauncher that opens user pages.
     */
    default void openPersonDetail(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle bundle, int requestCode) {
        // person must not be null, since its getters are called here. The bundle is not passed on.
        // uid and puid fill launch's url and title parameters in that order.
        CallbackRegistry.getStringActivityLauncher().launch(activity, fragment, person.getUid(), person.getPuid(), requestCode);
    }

    /**
     * 空实现
     */
    ActivityOpener DEFAULT = new NoOpActivityOpener();
    
    class NoOpActivityOpener implements ActivityOpener {
        @Override
        public void openWebViewer(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
        
        /**
         * This ignores its arguments, the same as openWebViewer.
         */
        @Override
        public void openOtherActivity(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
