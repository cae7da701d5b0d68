package com.calvodor.sdkbase;

/**
 * Answer of a {@link Request}; both methods run on the request's worker thread.
 */
public interface HttpCallback {
    void onThreadResponse(Result result);

    void onThreadProgress(Progress progress);
}
