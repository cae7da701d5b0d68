package com.android.common.content;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like task: {@link #onPreExecute()} runs on the calling thread and may refuse the run by
 * returning false; {@link #doInBackground} runs on a worker thread and
 * {@link #onPostExecute} gets its result on the main thread. The params array given to execute is
 * handed to doInBackground as it is. A task may be executed again once a run has finished.
 */
public abstract class AsyncLoader<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    protected abstract Result doInBackground(Params... params);

    /** Runs before the background work; returning false skips this run. */
    protected boolean onPreExecute() {
        return true;
    }

    protected void onPostExecute(Result result) {
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts a run unless one is still running or onPreExecute refuses it. */
    public final void execute(final Params... params) {
        if (running || !onPreExecute()) {
            return;
        }
        running = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    result = doInBackground(params);
                } finally {
                    final Result finalResult = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            running = false;
                            onPostExecute(finalResult);
                        }
                    });
                }
            }
        });
    }
}
