/*
 * Runs callbacks on a caller-supplied Executor and reports once when a batch of them has finished.
 * A positive count fixes the batch size up front. With zero or less, each execute call raises a
 * running total, and the batch ends when finished tasks catch up with it. All counts live in one
 * Counter that also serves as the lock.
 */
package com.elnoren.mobile.chat.util;

import java.util.concurrent.Executor;

public class BatchTaskRunner {

    private Counter counter;
    private int expectedCount;
    private boolean finished = false;

    public BatchTaskRunner(int count) {
        this.counter = new Counter();
        this.expectedCount = count;
    }

    /**
     * With expectedCount 3, the third finished task sees completed == 3, sets finished and calls
     * onDone. onRun runs outside the lock, while onDone runs inside it, on the executor thread of
     * the task that ends the batch.
     */
    public void execute(final TaskCallback callback, Executor executor) {
        if (expectedCount <= 0) {
            synchronized (counter) {
                counter.total++;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onRun();
                boolean done;
                synchronized (counter) {
                    counter.completed++;
                    if (expectedCount > 0) {
                        done = counter.completed == expectedCount;
                    } else {
                        done = counter.completed == counter.total;
                    }
                    if (done) {
                        finished = true;
                        callback.onDone();
                    }
                }
            }
        });
    }

    public boolean isFinished() {
        return finished;
    }

    public int getCompletedCount(){
        return counter.completed;
    }

    private class Counter {

        private int total = 0;
        private int completed = 0;
    }

    public static abstract class TaskCallback {

        public abstract void onRun();

        public abstract void onDone();
    }
}
