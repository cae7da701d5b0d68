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
     * Process-wide singleton; listeners must remove themselves or they stay reachable from here.
     */
    private static final ResourceChangeNotifier INSTANCE = new ResourceChangeNotifier();
    private Set<ResourceChangeListener> listeners = new HashSet<>();

    public static ResourceChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyListeners() {
        // A listener that adds or removes listeners while being notified would break this
        // iteration.
        for (ResourceChangeListener listener: listeners) {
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
