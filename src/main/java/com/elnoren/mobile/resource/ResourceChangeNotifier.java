/*
 * A single shared registry of ResourceChangeListener objects. notifyListeners calls onChanged on
 * each listener added and skips nulls. Because the listeners are kept in a HashSet, adding the
 * same listener twice still gives one call, and one removal takes it out.
 */
package com.elnoren.mobile.resource;

import java.util.HashSet;
import java.util.Set;

/**
 * @description Resource-Change-Register
 */

public class ResourceChangeNotifier {

    public interface ResourceChangeListener {
        void onChanged();
    }

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final ResourceChangeNotifier INSTANCE = new ResourceChangeNotifier();
    private Set<ResourceChangeListener> listeners = new HashSet<>();

    public static ResourceChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyListeners() {
        // A listener may add or remove listeners while being notified, so this iterates over
        // a copy.
        for (ResourceChangeListener listener: new HashSet<>(listeners)) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public void addListener(ResourceChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ResourceChangeListener listener) {
        listeners.remove(listener);
    }
}
