package com.elnoren.reader.pdz.page;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the page loaders: renders one page at a time off the main thread and hands the result
 * back on the main thread. The loader is busy from execute until the subclass calls finishTask.
 */
public abstract class BaseLoader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private int viewWidth;
    private int viewHeight;

    /** Work run in the background, with its result or failure delivered on the main thread. */
    public abstract class Task<T> {
        public abstract T runInBackground() throws Exception;

        public abstract void onResult(T result);

        public abstract void onFailure(Throwable e);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public boolean isBusy() {
        return busy.get();
    }

    /** Ends the current load, so the next one may start. */
    protected void finishTask() {
        busy.set(false);
    }

    protected <T> void execute(final Task<T> task) {
        busy.set(true);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.runInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onResult(result);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onFailure(e);
                        }
                    });
                }
            }
        });
    }
}
