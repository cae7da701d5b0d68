/*
 * Singleton, created in a holder class, that relays loader Result objects to at most one
 * registered callback. setCallback replaces any earlier one, and dispatchResult drops results
 * while none is set.
 */
package com.elnoren.mobile.webapp;

import com.gartetor.loader.Result;

public class WebResultDispatcher {
    private ResultCallback callback;

    private WebResultDispatcher() {

    }

    public static WebResultDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void dispatchResult(Result result) {
        if(callback != null){
            callback.onResult(result);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void clearCallback(ResultCallback callback) {
        // Clears the current callback whichever one is passed.
        this.callback = null;
    }

    public static interface ResultCallback{
        void onResult(Result result);
    }

    static class InstanceHolder{
        public static final WebResultDispatcher INSTANCE = new WebResultDispatcher();
    }
}
