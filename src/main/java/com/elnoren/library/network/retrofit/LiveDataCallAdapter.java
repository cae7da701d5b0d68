/*
 * Adapts a Retrofit Call into a LiveData that first posts ApiResult.loading() and then one
 * ApiResponse built from the response or the failure. The request is enqueued lazily, the first
 * time the LiveData gains an active observer, and only once for each LiveData instance.
 */
package com.elnoren.library.network.retrofit;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<com.elnoren.library.network.ApiResponse<R>>> {
    /**
     * The body type R, taken from LiveData<ApiResponse<R>> by LiveDataCallAdapterFactory; Retrofit
     * uses it to choose the converter for the body.
     */
    private final Type responseType;

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public LiveData<com.elnoren.library.network.ApiResponse<R>> adapt(final Call<R> call) {
        return toLiveData(call);
    }

    public LiveData<com.elnoren.library.network.ApiResponse<R>> toLiveData(final Call<R> call) {
        return new LiveData<com.elnoren.library.network.ApiResponse<R>>() {
            // use AtomicBoolean can hold CAS method, which means that
            // a thread can only set Boolean without other threads interruption
            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();
                // Only the first activation enqueues the call. When observers leave and later
                // return, they get the last posted value and the request is not repeated.
                if (started.compareAndSet(false, true)) {
                    // postValue may be called from any thread, and LiveData delivers the posted
                    // value on the main thread.
                    postValue(ApiResult.loading());
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // Non-2xx responses also arrive here and become ERROR results through
                            // fromResponse; onFailure gets thrown errors, such as network or
                            // conversion failures.
                            postValue(ApiResult.fromResponse(response));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable t) {
                            postValue(ApiResult.fromError(t));
                        }
                    });
                }
            }
        };
    }
}
