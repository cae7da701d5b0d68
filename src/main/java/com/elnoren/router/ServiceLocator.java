package com.elnoren.router;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 服务定位器
 */
public class ServiceLocator {
    /**
     * Looks up a provider by interface type; the result can be null when no route implements
     * tClass.
     */
    public static <T> T getService(Class<T> tClass) {
        return ARouter.getInstance().navigation(tClass);
    }
}
