/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
