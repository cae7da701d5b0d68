/*
 * Callbacks reporting one audio load, keyed by queue and page ids: start, URL result, optional
 * completion, error.
 */
package com.elnoren.mobile.audioplayer;

public interface AudioLoadListener {
    void onLoadStart(long queueId, int pageId);

    void onResult(long queueId, int pageId, String url);

    default void onComplete(long queueId, int pageId) {
    }

    void onError(long queueId, int pageId, Exception e, String errorMsg);
}
