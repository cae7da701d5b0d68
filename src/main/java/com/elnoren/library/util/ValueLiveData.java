package com.elnoren.library.util;

import android.arch.lifecycle.LiveData;

/**
 * 一个一经初始化 就有值的LiveData
 */
public class ValueLiveData<T> extends LiveData {

    private volatile boolean mPending = true;
    private volatile T mInitial;

    private ValueLiveData() {
        // postValue sets the value asynchronously on the main thread; getValue returns the
        // initial value until then.
        postValue(null);
    }

    private ValueLiveData(T t) {
        mInitial = t;
        postValue(t);
    }

    @Override
    public Object getValue() {
        return mPending ? mInitial : super.getValue();
    }

    @Override
    protected void setValue(Object value) {
        mPending = false;
        super.setValue(value);
    }

    public static <T> LiveData<T> empty() {
        return new ValueLiveData<>();
    }

    public static <T> LiveData<T> of(T t) {
        return new ValueLiveData<>(t);
    }
}
