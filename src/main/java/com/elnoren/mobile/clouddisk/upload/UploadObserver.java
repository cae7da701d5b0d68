/*
 * RxJava observer base for uploads that ignores stream events; subclasses supply the success,
 * failure and progress hooks, and onProgress forwards to onUploadProgress.
 */
package com.elnoren.mobile.clouddisk.upload;

/**
 * 上传观察者
 */
public abstract class UploadObserver<T> extends io.reactivex.observers.DefaultObserver<T> {

    public void onProgress(long written, long count) {
        onUploadProgress(written, count);
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(Throwable throwable);

    public abstract void onUploadProgress(long written, long count);

    /**
     * Emitted items are dropped, and nothing in this class calls onSuccess.
     */
    @Override
    public void onNext(T apiResp) {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
