package com.elnoren.mobile.resource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a single listener; setting a new one replaces the previous one. Screens that come and go
 * (a folder shelf) register a Listener instead; every registered one is told too.
 */
public class ResourceRefreshNotifier {
    private static ResourceRefreshNotifier INSTANCE = new ResourceRefreshNotifier();

    public interface ResourceRefreshListener{
        void onRefresh();
    }

    public ResourceRefreshListener listener;

    public interface Listener {
        void onResourceRefresh();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ResourceRefreshNotifier(){

    }

    public static  ResourceRefreshNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no listener is set or registered.
     */
    public void notifyListener(){
        if (this.listener != null) {
            this.listener.onRefresh();
        }
        for (Listener registered : listeners) {
            registered.onResourceRefresh();
        }
    }

    public void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void setListener(ResourceRefreshListener listener) {
        this.listener = listener;
    }

}
