package com.elnoren.mobile.resource;

/**
 * Holds a single listener; setting a new one replaces the previous one.
 */
public class ResourceRefreshNotifier {
    private static ResourceRefreshNotifier INSTANCE = new ResourceRefreshNotifier();

    public interface ResourceRefreshListener{
        void onRefresh();
    }

    public ResourceRefreshListener listener;

    private ResourceRefreshNotifier(){

    }

    public static  ResourceRefreshNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyListener(){
        if (this.listener != null) {
            this.listener.onRefresh();
        }
    }

    public void setListener(ResourceRefreshListener listener) {
        this.listener = listener;
    }

}
