/*
 * Hook that opens a page from two strings, either for a result from an activity or fragment, or
 * plainly from a Context. It has six default aliases. The three that take a request code call the
 * five-argument launch, and the three without one call the three-argument launch. Each alias puts
 * uid in the url slot and puid in the title slot. ActivityOpener.openPersonDetail and
 * CallbackRegistry.getUserCallback both lead to this launcher.
 */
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
    void launch(Activity activity, Fragment fragment, String url, String title, int requestCode);
    
    /**
     * 带字符串参数启动Activity
     */
    void launch(Context context, String url, String title);
    
    // Other names callers use for the same two launches.
    default void startForResult(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        // Example: startForResult(a, f, "u1", "p1", 7) calls launch(a, f, "u1", "p1", 7); nothing
        // is renamed or checked.
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void startPersonPage(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    default void openUserInfo(Activity activity, Fragment fragment, String uid, String puid, int requestCode) {
        launch(activity, fragment, uid, puid, requestCode);
    }

    /**
     * The Context form keeps the same order: start(ctx, "u1", "p1") calls launch(ctx, "u1", "p1").
     */
    default void start(Context context, String uid, String puid) {
        launch(context, uid, puid);
    }

    default void openUserProfile(Context context, String uid, String puid) {
        launch(context, uid, puid);
    }

    default void onUserClick(Context context, String uid, String puid) {
        launch(context, uid, puid);
    }

    /**
     * 空实现
     */
    StringActivityLauncher DEFAULT = new NoOpStringActivityLauncher();
    
    class NoOpStringActivityLauncher implements StringActivityLauncher {
        @Override
        public void launch(Activity activity, Fragment fragment, String url, String title, int requestCode) {
            // no-op
        }
        
        @Override
        public void launch(Context context, String url, String title) {
            // no-op
        }
    };
}
