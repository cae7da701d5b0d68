package com.elnoren.library.util;

import android.arch.lifecycle.LiveData;

/**
 * 一个一经初始化 就有值的LiveData
 */
public class ValueLiveData<T> extends LiveData {

    private ValueLiveData() {
        // postValue sets the value asynchronously on the main thread, so it is not yet visible
        // right after construction.
        postValue(null);
    }

    private ValueLiveData(T t) {
        postValue(t);
    }

    public static <T> LiveData<T> empty() {
        return new ValueLiveData<>();
    }

    public static <T> LiveData<T> of(T t) {
        return new ValueLiveData<>(t);
    }
}
