/*
 * Runs loader work off the Android main thread with RxJava 2. execute runs a Task's get on the io
 * scheduler and delivers onSuccess or onError on the main thread. Each of those subscriptions is
 * tracked in a CompositeDisposable so dispose can cancel pending work. runInBackground fires a Job
 * on the io scheduler with no result and no tracking. A retry counter starting at three is
 * consumed by shouldAbort and restored by incrementRetry.
 */
package com.elnoren.reader.pdz.loader3;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseLoader {
    //最大重试次数
    private static final int MAX_RETRIES = 3;

    //重试次数
    private AtomicInteger retryCount = new AtomicInteger(MAX_RETRIES);

    /**
     * clear() disposes every tracked subscription but leaves the container usable, so execute
     * still works after dispose.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void removeDisposable(Disposable disposable) {
        // CompositeDisposable.remove also disposes the removed item.
        disposables.remove(disposable);
    }

    public void dispose() {
        disposables.clear();
    }

    protected boolean shouldAbort() {
        // Starting at 3, successive calls return false, false, false, then true from the fourth
        // call on, until incrementRetry raises the count again.
        if (retryCount.get() > 0) {
            retryCount.decrementAndGet();
            return false;
        } else
            return true;
    }

    public void incrementRetry() {
        retryCount.incrementAndGet();
    }

    /**
     * Inner non-static class, so each instance needs an enclosing BaseLoader.
     */
    public abstract class Task<T> {
        public abstract T get() throws Exception;

        public abstract void onSuccess(T result);

        public abstract void onError(Throwable ex);
    }

    /**
     * task.get() runs on a scheduler thread and the callbacks run on the Android main thread; an
     * exception from get() arrives at onError.
     */
    protected <T> void execute(Task<T> task) {
        Observable.create(new ObservableOnSubscribe<T>() {
            public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
                // The result is emitted with onNext, then the stream completes.
                subscriber.onNext(task.get());
                subscriber.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<T>() {
            private Disposable disposable;

            public void onSubscribe(Disposable d) {
                disposable = d;
                // Tracked from subscription time, so dispose() can cancel the running get and
                // suppress its callbacks.
                addDisposable(d);
            }

            public void onNext(T value) {
                task.onSuccess(value);
            }

            public void onError(Throwable e) {
                removeDisposable(disposable);
                task.onError(e);
            }

            public void onComplete() {
                // Removing the subscription on completion keeps finished tasks from piling up in
                // the composite.
                removeDisposable(disposable);
            }
        });
    }

    public abstract class Job {
        protected Job() {}

        public abstract void run() throws Exception;
    }

    public void runInBackground(final Job job) {
        // just emits immediately, and observeOn moves the accept call onto the io scheduler; this
        // subscription is not added to disposables, so dispose() does not cancel it.
        Observable.just(job).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                runJob((Job) o);
            }

            public void runJob(Job job) throws Exception {
                job.run();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failing background job ends quietly.
            }
        });
    }

}
