/*
 * Holds a list of LiveDataLoader objects and tells each registered ContentListener the new count
 * after every add or remove, skipping null listeners; cancel() calls cancel() on each loader held.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

public class BaseViewModel {

    private List<LiveDataLoader> items = new ArrayList<>();

    /**
     * The list accepts duplicates, and remove() drops one matching entry if there is one, but
     * listeners are told the size either way, so a count can repeat.
     */
    public void add(LiveDataLoader loader) {
        items.add(loader);
        for (ContentListener listener : listeners) {
            if (listener != null) {
                listener.onSizeChanged(this, items.size());
            }
        }
    }

    public void remove(LiveDataLoader loader) {
        items.remove(loader);
        for (ContentListener listener : listeners) {
            if (listener != null) {
                listener.onSizeChanged(this, items.size());
            }
        }
    }

    private List<ContentListener> listeners = new ArrayList<>();

    public void addListener(ContentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContentListener listener) {
        listeners.remove(listener);
    }

    public int size() {
        return items.size();
    }

    /**
     * Cancels the loads still running; for the owner's destroy.
     */
    public void cancel() {
        // Loaders are cancelled but stay in the list, so size() does not change.
        for (LiveDataLoader loader : items) {
            loader.cancel();
        }
    }

    public interface ContentListener {
        void onSizeChanged(BaseViewModel viewModel, int newSize);
    }
}
