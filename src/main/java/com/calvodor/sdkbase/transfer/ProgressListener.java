package com.calvodor.sdkbase.transfer;

/**
 * Hears how many bytes of a request body were written so far.
 */
interface ProgressListener {
    void onProgress(int written);
}
