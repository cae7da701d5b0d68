package com.elnoren.core.util;

/**
 * A runnable that chooses the priority and daemon flag of the pool thread that runs it.
 */
public interface Task extends Runnable {

    int getPriority();

    /** Daemon by default, like the pool's other runnables. */
    default boolean isDaemon() {
        return true;
    }
}
