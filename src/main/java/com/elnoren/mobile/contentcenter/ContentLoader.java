package com.elnoren.mobile.contentcenter;

/**
 * A deferred content-centre request: load() starts it (after the page's slide-in ends), cancel()
 * stops it when the page goes away.
 */
public interface ContentLoader {

    void load();

    void cancel();
}
