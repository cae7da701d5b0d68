package com.selnevio.core.xutils;

import com.selnevio.core.xutils.db.DbManagerImpl;
import com.selnevio.core.xutils.http.HttpManager;

/**
 * Entry points: the HTTP manager ({@link #http()}) and the database of a
 * {@link DbManager.DaoConfig}.
 */
public final class x {
    private static HttpManager httpManager;

    private x() {
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    public static DbManager getDb(DbManager.DaoConfig config) {
        return DbManagerImpl.getInstance(config);
    }
}
