/*
 * Application subclass that sets up app-wide singletons at start and tears down activities and
 * registered services on exit. onCreate initialises AppContextHolder, then the image loader, then
 * installs ProcessMonitor only when it is not yet installed. Services to stop are registered by
 * class name through addServiceClassName and read back by exitApp.
 */
package com.elnoren.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elnoren.library.app.AppManager;
import com.common.monitor.ProcessMonitor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public class BaseApplication extends Application {

    /**
     * A set, so registering the same name twice still stops that service once.
     */
    protected final Set<String> serviceClassNames = new HashSet<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        initImageLoader();
        if (!ProcessMonitor.isInstalled((Context) this)) {
            ProcessMonitor.install(this);
        }
    }

    public void addServiceClassName(String serviceClassName) {
        serviceClassNames.add(serviceClassName);
    }

    /**
     * 退出app
     */
    public void exitApp() {
        AppManager.getInstance().finishAllActivities();
        // A name that does not resolve to a class is printed and skipped, and the remaining
        // services are still stopped.
        for (String className : serviceClassNames) {
            Intent stopService;
            try {
                stopService = new Intent(this, Class.forName(className));
                stopService(stopService);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        MobclickAgent.onKillProcess(this);
    }

    public void initImageLoader() {


        // Images are cached in memory only; nothing is written to disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        // Five worker threads at priority 5, a memory cache of 1024*1024*10 = 10,485,760 bytes,
        // and tasks served first in, first out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(5)
                .threadPoolSize(5)
                .memoryCacheSize(1024 * 1024 * 10)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }
}
