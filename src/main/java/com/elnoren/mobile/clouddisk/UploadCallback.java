/*
 * Receives an upload's start, its progress out of max, and its final result.
 */
package com.elnoren.mobile.clouddisk;

import com.gartetor.loader.Result;

public interface UploadCallback {

    void onStart();

    void onProgress(int progress, int max);

    void onResult(Result result);
}
