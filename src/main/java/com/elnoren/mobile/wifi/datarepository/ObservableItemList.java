/*
 * Keeps a list of LiveDataTask instances and tells every registered listener the new size after
 * each add or remove. Notification is synchronous, on the calling thread, in registration order.
 */
package com.elnoren.mobile.wifi.datarepository;

import java.util.ArrayList;
import java.util.List;

public class ObservableItemList {
    private List<LiveDataTask> items = new ArrayList<>();
    private List<ChangeListener> listeners = new ArrayList<>();

    public ObservableItemList() {

    }

    public void addItem(LiveDataTask item) {
        items.add(item);
        for (ChangeListener listener : listeners) {
            if (listener != null) {
                // Null entries in the listener list are skipped rather than failing the loop;
                // duplicate listeners are each notified.
                listener.onListChanged(this, items.size());
            }
        }
    }

    public void removeItem(LiveDataTask item) {
        // Only the first equal entry is removed; listeners are notified even when nothing was
        // removed, with an unchanged count.
        items.remove(item);
        for (ChangeListener listener : listeners) {
            if (listener != null) {
                listener.onListChanged(this, items.size());
            }
        }
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public int count() {
        return items.size();
    }

    public interface ChangeListener {
        void onListChanged(ObservableItemList sender, int count);
    }
}
