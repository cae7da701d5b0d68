/*
 * Starts routing when the app launches. ARouter is initialised with the application first, because
 * later router calls need it. LibRouter then becomes the router's logger, and the app navigates to
 * "/modulereader/init", the same path as ReaderRoutes.INIT_PATH.
 */
package com.elnoren.router;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * app壳工程初始化module的Service等。
 */
public class AppRouterInit {
    /**
     * 在App的onCreate方法中调用该方法去初始化路由模块和启动模块
     *
     * @param application app
     */
    public static void init(Application application) {
        // 初始化ARouter在这里完成
        ARouter.init(application);
        ARouter.setLogger(LibRouter.create());

        ARouter.getInstance().build("/modulereader/init").navigation();
    }
}
