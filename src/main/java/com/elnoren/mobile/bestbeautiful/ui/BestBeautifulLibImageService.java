/*
 * Keeps per-category lists of BestLibsInfo maps in memory and lets bound clients share them by
 * key. Clients bind, receive the ServiceBinder, publish lists under a key and fetch them back with
 * getData. Each key can hold one UpdateCallback, fired right after publishData stores a list, and
 * one RefreshCallback, fired only when a client calls notifyRefresh. The three maps are created in
 * onCreate and last as long as the service instance.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.service.RoboService;

public class BestBeautifulLibImageService extends RoboService {

    /**
     * One binder instance, returned to every client that binds.
     */
    private ServiceBinder binder;
    // map型，存储各分类对应的数据
    private Map<String, List<Map<String, BestLibsInfo>>> libsData;
    /**
     * At most one callback per key; a later setUpdateCallback for the same key replaces the
     * earlier one.
     */
    private Map<String, UpdateCallback> updateCallbacks;
    private Map<String, RefreshCallback> refreshCallbacks;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder();
        libsData = new HashMap<String, List<Map<String, BestLibsInfo>>>();
        updateCallbacks = new HashMap<String, BestBeautifulLibImageService.UpdateCallback>();
        refreshCallbacks = new HashMap<String, BestBeautifulLibImageService.RefreshCallback>();
    }

    public class ServiceBinder extends Binder{

        /**
         * Replaces any list already stored under key, then runs that key's update callback, if one
         * is set, synchronously on the calling thread.
         */
        public void publishData(String key, List<Map<String, BestLibsInfo>> value) {
            libsData.put(key, value);
            if (updateCallbacks.get(key) != null) {
                updateCallbacks.get(key).onUpdate();
            }
        }

        /**
         * Stores nothing; it only runs key's refresh callback and does nothing when none is set.
         */
        public void notifyRefresh(String key) {
            if (refreshCallbacks.get(key) != null) {
                refreshCallbacks.get(key).onRefresh();
            }
        }

        /**
         * Returns null when nothing has been published under key.
         */
        public List<Map<String, BestLibsInfo>> getData(String key) {
            return libsData.get(key);
        }

        public void setUpdateCallback(String key, UpdateCallback callback) {
            updateCallbacks.put(key, callback);
        }

        public void setRefreshCallback(String key, RefreshCallback callback) {
            refreshCallbacks.put(key, callback);
        }
    }

    public interface RefreshCallback {
        public void onRefresh();
    }

    public interface UpdateCallback {
        public void onUpdate();
    }

}
