package com.elnoren.mobile.note.cache;

import android.content.Context;

import com.elnoren.mobile.note.data.DynamicCacheDao;

/**
 * The feed loaders' page cache: keeps the server's raw JSON of a feed page in the dynamic_cache
 * table (one row per type, group, puids and page) so the page can be shown before it reloads.
 */
public class DynamicCache {

    private static DynamicCache instance;

    private final DynamicCacheDao dao;

    private DynamicCache(Context context) {
        dao = DynamicCacheDao.getInstance(context);
    }

    public static synchronized DynamicCache getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the cached page with this response.
     */
    public void cacheDynamic(int type, String groupId, int page, String puids, String content) {
        dao.saveCache(type, groupId, page, puids, content);
    }

    /**
     * The cached response of this page, or null.
     */
    public String getCachedDynamic(int type, String groupId, int page, String puids) {
        return dao.queryCacheContent(type, groupId, puids, page);
    }
}
