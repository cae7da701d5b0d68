/* Stand-in for the hyphenate IM SDK (not served): no IM service is reachable here; messages and conversations live in memory. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
