/*
 * Relays every event of a task to the listeners added to it, so one task can feed several views.
 * Each event walks the same list in order of adding. The two prepare questions are the only events
 * that return a value: they ask every listener and combine the answers.
 */
package com.elnoren.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A listener that passes each event of a task on to the listeners added to it; a subclass hooks in by
 * overriding an event and calling super. {@link #onCompleted} is the completion event.
 */
public class DownloadListenerAdapter implements DownloadListener2 {

    /**
     * The copy-on-write list lets a listener add or remove itself while an event is being
     * delivered; the loop in progress keeps walking the snapshot it started with.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null is skipped, and so is a listener already present by equals, so adding the same view
     * twice still gives it each event once.
     */
    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStart(String id) {
        for (DownloadListener2 l : listeners) {
            l.onStart(id);
        }
    }

    @Override
    public void onProgress(String id, long current, long total, long speed) {
        for (DownloadListener2 l : listeners) {
            l.onProgress(id, current, total, speed);
        }
    }

    /**
     * Final so that a subclass cannot replace the completion path; it overrides onCompleted, which
     * does the relaying, and calls super there to keep the listeners informed.
     */
    @Override
    public final void onComplete(String id) {
        onCompleted(id);
    }

    public void onCompleted(String id) {
        for (DownloadListener2 l : listeners) {
            l.onComplete(id);
        }
    }

    @Override
    public void onError(String id, Throwable error) {
        for (DownloadListener2 l : listeners) {
            l.onError(id, error);
        }
    }

    @Override
    public void onCancel(String id) {
        for (DownloadListener2 l : listeners) {
            l.onCancel(id);
        }
    }

    @Override
    public void onPause(String id) {
        for (DownloadListener2 l : listeners) {
            l.onPause(id);
        }
    }

    @Override
    public void onResume(String id) {
        for (DownloadListener2 l : listeners) {
            l.onResume(id);
        }
    }

    @Override
    public void markFailed(String id) {
        for (DownloadListener2 l : listeners) {
            l.markFailed(id);
        }
    }

    /** True when any listener holds the task to ask the user first. */
    @Override
    public boolean onPrepare(String id, Context context, long expectedLength, long speed) {
        // Uses |= rather than || so every listener is still asked after one has held the task; for
        // example, if the first of two listeners returns true, the second is still called and the
        // result is true. With no listeners the answer is false.
        boolean held = false;
        for (DownloadListener2 l : listeners) {
            held |= l.onPrepare(id, context, expectedLength, speed);
        }
        return held;
    }

    @Override
    public boolean confirmDataUsage(String id, Context context, long currentLength, long totalLength) {
        boolean held = false;
        for (DownloadListener2 l : listeners) {
            held |= l.confirmDataUsage(id, context, currentLength, totalLength);
        }
        return held;
    }

    /**
     * The listeners are told but stay in the list.
     */
    @Override
    public void onRelease() {
        for (DownloadListener2 l : listeners) {
            l.onRelease();
        }
    }
}
