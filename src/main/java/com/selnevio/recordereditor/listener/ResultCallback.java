/*
 * Delivers one asynchronous result of the given type, or an error message.
 */
package com.selnevio.recordereditor.listener;

public interface ResultCallback<ResultType> {
    void onResult(ResultType result);
    void onError(String errorMsg);
}
