package com.calvodor.foundation.common.util;

/**
 * The call engine's worker: tasks given to execute or post run one at a time on this thread,
 * in order, once startLoop has started it.
 */
public class WorkerThread extends TaskQueueThread {

    public void startLoop() {
        startDispatch();
    }

    public void post(Runnable task) {
        execute(task);
    }
}
