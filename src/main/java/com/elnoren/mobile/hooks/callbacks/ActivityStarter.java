/*
 * Hook that starts pages from a bundle, or from a URL, title and key. Its default methods forward
 * to other hooks. prepare, searchChatPersons, startGroupChat, getUnreadCount, onPersonSelected and
 * the four-argument start all go to the ContactPicker in CallbackRegistry. startForResult and the
 * two-argument start stay within this interface. The registry is looked up on every call, so the
 * no-op DEFAULT still reaches a real picker once one is set.
 */
package com.elnoren.mobile.hooks.callbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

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
    
    // The contact screens reach chat pages through this hook; those are behind the ContactPicker
    // hook, and group invitations behind resumeActivityWithBundle.
    default void prepare(Context context) {
        CallbackRegistry.getContactPicker().init(context);
    }

    default List<ContactPersonInfo> searchChatPersons(Context context, String keyword) {
        // If no picker was set, the no-op picker answers with a fresh empty list, not null.
        return CallbackRegistry.getContactPicker().search(context, keyword);
    }

    default void startGroupChat(Context context, Bundle bundle) {
        CallbackRegistry.getContactPicker().createChat(context, bundle);
    }

    default int getUnreadCount(String groupId) {
        // groupId becomes getContactCount's argument. The no-op picker returns 0 for it.
        return CallbackRegistry.getContactPicker().getContactCount(groupId);
    }

    default void onPersonSelected(Context context, Bundle bundle) {
        CallbackRegistry.getContactPicker().closeContactPicker(context, bundle);
    }

    /**
     * This overloads start(Context, Bundle) below. The four-argument form goes to the picker,
     * while the two-argument form goes to openWithBundle on this starter.
     */
    default void start(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        CallbackRegistry.getContactPicker().startChatGroupPicker(activity, fragment, bundle, requestCode);
    }

    default void startForResult(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
        // Stays on this starter, so the implementation's resumeActivityWithBundle decides what
        // opens for this request code.
        resumeActivityWithBundle(activity, fragment, bundle, requestCode);
    }

    default void start(Context context, Bundle bundle) {
        openWithBundle(context, bundle);
    }

    /**
     * 空实现
     */
    ActivityStarter DEFAULT = new NoOpActivityStarter();
    
    /**
     * Only the four abstract methods are overridden, each with an empty body. The inherited
     * defaults still forward to the registered ContactPicker.
     */
    class NoOpActivityStarter implements ActivityStarter {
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
        
        @Override
        public void resumeActivityWithBundle(Activity activity, Fragment fragment, Bundle bundle, int requestCode) {
            // no-op
        }
    };
}
