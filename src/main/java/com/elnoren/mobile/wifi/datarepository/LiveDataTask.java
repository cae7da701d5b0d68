/*
 * Runs one background job per execute call and reports its outcome through a single LiveData of
 * ApiResponse. execute first publishes a loading state, runs doInBackground on RxJava's io
 * scheduler, then delivers the returned response, or an error response built from any thrown
 * exception, back on the Android main thread. postResult drops a value that
 * CollectionUtils.isEqual reports equal to the current one, and onFinished runs after the job
 * either completes or fails.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.reader.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class LiveDataTask<Params, Result> {

    /**
     * One holder per task instance: every execute call returns this same object, so repeated calls
     * feed the same observers.
     */
    private final MediatorLiveData<ApiResponse<Result>> liveResult = new MediatorLiveData<>();

    @MainThread
    protected void postResult(ApiResponse<Result> result) {
        // setValue must run on the main thread; the equality check keeps observers from being
        // notified twice with the same response.
        if (!CollectionUtils.isEqual(liveResult.getValue(), result)) {
            liveResult.setValue(result);
        }
    }

    protected void markLoading(Params param) {
        postResult(ApiResponse.loading(null));
    }

    public final LiveData<ApiResponse<Result>> execute(Params param) {
        final Params taskParams = param;
        // Runs synchronously on the caller's thread and reaches setValue, so execute itself has to
        // be called on the main thread.
        markLoading(param);
        Observable.create(new ObservableOnSubscribe<ApiResponse<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<ApiResponse<Result>> emitter) throws Exception {
                // doInBackground must not return null: RxJava 2 turns a null passed to onNext into
                // an error, which then reaches onError.
                emitter.onNext(doInBackground(taskParams));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
            // The Disposable is not kept, so once started the job cannot be cancelled through this
            // class.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object result) {
                postResult((ApiResponse<Result>) result);
            }

            public void postResult(ApiResponse<Result> result) {
                LiveDataTask.this.postResult(result);
            }

            @Override
            public void onError(Throwable e) {
                LiveDataTask.this.postResult(ApiResponse.error(e, null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }
        });
        return liveResult;
    }

    protected void onFinished() {

    }

    @NonNull
    @WorkerThread
    protected abstract ApiResponse<Result> doInBackground(Params param);
}
