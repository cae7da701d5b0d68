package com.calvodor.sdkbase.interfaces;

/**
 * Outcome of {@link com.calvodor.sdkbase.RKCloud#init}.
 */
public interface InitCallBack {
    void onSuccess();

    void onFail(int errorCode);
}
