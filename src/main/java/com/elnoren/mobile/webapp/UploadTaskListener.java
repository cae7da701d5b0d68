package com.elnoren.mobile.webapp;

/**
 * A listener of one upload of UploadService's UploadManager, keyed by the upload's URL; called on the main thread.
 */
public interface UploadTaskListener {

    void onSuccess(String url, String response);

    /** A failed upload (after its retries), or one cancelled (error "canceled"). */
    void onFailure(String url, String error);
}
