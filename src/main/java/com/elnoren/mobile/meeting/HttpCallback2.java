/*
 * Callback for an HTTP request: the response body on success, an error message on failure.
 */
package com.elnoren.mobile.meeting;

/**
 * 网络请求返回回调接口
 */
public interface HttpCallback2 {
    void onResponse(String response);
    
    void onError(String error);
}
