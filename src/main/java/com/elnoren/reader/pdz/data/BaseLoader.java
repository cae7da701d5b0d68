package com.elnoren.reader.pdz.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the note and bookmark loaders: runs a Task's call in the background and delivers its
 * result or error on the main thread; a Job runs in the background with no callback.
 */
public abstract class BaseLoader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public abstract class Task {
        public abstract Object call() throws Exception;

        public abstract void onSuccess(Object result);

        public abstract void onError(Throwable error);
    }

    public abstract class Job {
        public abstract void run() throws Exception;
    }

    protected void execute(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = task.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                task.onSuccess(result);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                task.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /** The owner is gone: results of tasks still running are dropped. */
    public void release() {
        released = true;
    }

    protected void execute(final Job job) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
