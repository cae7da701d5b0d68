/*
 * A process-wide singleton that keeps a list of RefreshListeners. Screens register and unregister
 * themselves, and notifyRefresh calls every listener on the caller's own thread.
 */
package com.elnoren.mobile.group;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered group screens that group data changed on the server (e.g. after a praise)
 * and should be reloaded.
 */
public class GroupRefreshNotifier {

    public interface RefreshListener {
        void onRefresh();
    }

    private static GroupRefreshNotifier instance;

    private final List<RefreshListener> listeners = new ArrayList<>();

    private GroupRefreshNotifier() {
    }

    /**
     * Created on first use; the class lock keeps two threads from each creating an instance.
     */
    public static synchronized GroupRefreshNotifier getInstance() {
        if (instance == null) {
            instance = new GroupRefreshNotifier();
        }
        return instance;
    }

    public synchronized void register(RefreshListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // notify.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(RefreshListener listener) {
        // A listener stays in the list until it is removed here.
        listeners.remove(listener);
    }

    public void notifyRefresh() {
        List<RefreshListener> snapshot;
        synchronized (this) {
            // Copying under the lock and calling outside it lets a listener unregister during
            // onRefresh without disturbing the loop, and a slow listener never holds the lock.
            snapshot = new ArrayList<>(listeners);
        }
        for (RefreshListener listener : snapshot) {
            listener.onRefresh();
        }
    }
}
