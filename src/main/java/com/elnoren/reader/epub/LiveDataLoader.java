/*
 * Runs one background load per call and publishes its state and result to a single LiveData of
 * Resource2 values. load calls onStart, which posts a loading value by default, then runs
 * loadInBackground on the RxJava io scheduler and hands the result to postResult on the main
 * thread; onFinished follows either completion or an error. Every call returns the same
 * liveResult, so overlapping loads write into it in the order they finish.
 */
package com.elnoren.reader.epub;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elnoren.reader.util.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class LiveDataLoader<Params, Result> {
    private final MediatorLiveData<Resource2<Result>> liveResult = new MediatorLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    @MainThread
    protected void postResult(Resource2<Result> result) {
        // A value that CollectionUtils.isEqual reports equal to the current one is skipped, so
        // observers are not notified twice of the same value.
        if (!CollectionUtils.isEqual(liveResult.getValue(), result)) {
            liveResult.setValue(result);
        }
    }

    @NonNull
    @WorkerThread
    protected abstract Resource2<Result> loadInBackground(Params params);

    protected void onStart(Params params) {
        postResult(Resource2.loading(null));
    }

    protected void onFinished() {
    }

    /**
     * Must be called on the main thread, because onStart posts through LiveData.setValue.
     */
    public final LiveData<Resource2<Result>> load(final Params params) {
        onStart(params);
        // Each load runs with its own params.
        Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
                emitter.onNext(loadInBackground(params));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Resource2<Result>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Resource2<Result> value) {
                deliver(value);
            }

            public void deliver(Resource2<Result> value) {
                postResult(value);
            }

            @Override
            public void onError(Throwable e) {
                // An exception thrown by loadInBackground arrives here and becomes an error value
                // carrying its message.
                postResult(Resource2.<Result>error(e.getMessage(), null));
                onFinished();
            }

            @Override
            public void onComplete() {
                onFinished();
            }
        });
        return liveResult;
    }

    /**
     * Cancels all running loads; call when the owner is destroyed.
     */
    public void cancel() {
        // Once cleared, the disposed loads deliver nothing and onFinished does not run for them;
        // new loads can still be started afterwards.
        disposables.clear();
    }
}
