package com.elnoren.router;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Providers$$app;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务定位器
 */
public class ServiceLocator {
    /**
     * Looks up a provider by interface type; the result can be null when no route implements
     * tClass.
     */
    public static <T> T getService(Class<T> tClass) {
        T service = ARouter.getInstance().navigation(tClass);
        return service != null ? service : fromRouteTable(tClass);
    }

    /**
     * The router finds the route tables its annotation processor wrote by reading the APK's dex
     * files; where it found none (a run on the JVM), the provider comes from the app's table itself.
     */
    private static <T> T fromRouteTable(Class<T> tClass) {
        Map<String, RouteMeta> providers = new HashMap<>();
        new ARouter$$Providers$$app().loadInto(providers);
        RouteMeta meta = providers.get(tClass.getName());
        if (meta == null) {
            return null;
        }
        try {
            IProvider provider = (IProvider) meta.getDestination().newInstance();
            provider.init(BaseApp.getAppContext());
            return tClass.cast(provider);
        } catch (Exception e) {
            LibRouter.debug("ServiceLocator: cannot create " + meta.getDestination());
            return null;
        }
    }
}
