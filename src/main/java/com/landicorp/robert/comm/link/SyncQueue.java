package com.landicorp.robert.comm.link;

import java.util.LinkedList;

/**
 * A blocking first-in first-out queue between the BLE threads: increase() puts an item in and wakes a waiting
 * taker, decrease() takes the oldest one, waiting for it. A wait that times out or is interrupted gives null.
 */
public class SyncQueue<T> {

    private final LinkedList<T> items = new LinkedList<T>();

    public synchronized void increase(T item) {
        items.addLast(item);
        notifyAll();
    }

    /** Waits as long as it takes; null when the thread is interrupted. */
    public synchronized T decrease() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return items.removeFirst();
    }

    /** Waits at most timeoutMs (0 or less: as long as it takes); null when nothing came. */
    public synchronized T decrease(long timeoutMs) {
        if (timeoutMs <= 0) {
            return decrease();
        }
        long end = System.currentTimeMillis() + timeoutMs;
        while (items.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return items.removeFirst();
    }

    public synchronized void clear() {
        items.clear();
    }
}
