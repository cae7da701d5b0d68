package com.calvodor.foundation.common.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread that runs queued tasks one after another in the order they were queued.
 * startDispatch starts it; stopDispatch ends it after the running task and drops the rest.
 */
public class TaskQueueThread extends Thread {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    private volatile boolean dispatching;

    public void startDispatch() {
        dispatching = true;
        start();
    }

    public void stopDispatch() {
        dispatching = false;
        tasks.clear();
        interrupt();
    }

    public void execute(Runnable task) {
        if (task != null && dispatching) {
            tasks.offer(task);
        }
    }

    @Override
    public void run() {
        while (dispatching) {
            Runnable task;
            try {
                task = tasks.take();
            } catch (InterruptedException e) {
                break;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
