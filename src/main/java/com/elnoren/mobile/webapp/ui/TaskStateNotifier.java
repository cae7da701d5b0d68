package com.elnoren.mobile.webapp.ui;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells open web-app pages that something they show changed natively (a resource collected or
 * removed, a mission saved, a page's "refresh status"). Each change bumps a version; a viewer that
 * comes back to the front and finds a version newer than the one it last saw refreshes its page.
 */
public class TaskStateNotifier {

    private static final TaskStateNotifier INSTANCE = new TaskStateNotifier();

    private int version;
    private int status;
    private final Map<Object, Integer> seen = new WeakHashMap<Object, Integer>();

    private TaskStateNotifier() {
    }

    public static TaskStateNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyStatus(int status) {
        this.status = status;
        version++;
    }

    public void notifyStateChanged(int status) {
        notifyStatus(status);
    }

    public void notifyTaskStateChanged(int status) {
        notifyStatus(status);
    }

    public void notifyChanged(int status) {
        notifyStatus(status);
    }

    public void notifyChanged() {
        notifyStatus(1);
    }

    /**
     * The status of the last change, 0 when there is none.
     */
    public synchronized int getStatus() {
        return status;
    }

    /**
     * Forgets the pending change: viewers that have not looked yet will not refresh for it.
     */
    public synchronized void clear() {
        status = 0;
        for (Map.Entry<Object, Integer> entry : seen.entrySet()) {
            entry.setValue(version);
        }
    }

    /**
     * True once per change for each viewer: when a change came after the viewer last looked. A
     * viewer looking for the first time sees no change.
     */
    public synchronized boolean consumeChanged(Object viewer) {
        Integer last = seen.put(viewer, version);
        return last != null && last < version;
    }

    public synchronized void forget(Object viewer) {
        seen.remove(viewer);
    }
}
