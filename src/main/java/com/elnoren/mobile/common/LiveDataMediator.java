package com.elnoren.mobile.common;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

/**
 * LiveData that follows one source at a time: setSource stops following the previous source and
 * passes on every value of the new one. The value can also be set directly.
 */
public class LiveDataMediator<T> extends MediatorLiveData<T> {

    private LiveData<T> source;

    public void setSource(LiveData<T> newSource) {
        if (source == newSource) {
            return;
        }
        if (source != null) {
            removeSource(source);
        }
        source = newSource;
        if (newSource != null) {
            addSource(newSource, new Observer<T>() {
                @Override
                public void onChanged(@Nullable T value) {
                    setValue(value);
                }
            });
        }
    }

    public LiveData<T> getSource() {
        return source;
    }
}
