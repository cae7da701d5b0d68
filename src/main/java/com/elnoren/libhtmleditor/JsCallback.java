package com.elnoren.libhtmleditor;

import java.util.UUID;

/**
 * Js调用回调，由uuid区分不同的回调。
 */
public abstract class JsCallback {

    /**
     * Each instance starts with its own random id; subclasses may replace it through setUuid.
     */
    protected String uuid = UUID.randomUUID().toString();

    protected JsCallback() {

    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The id under which the page hands the result back (javaJs.onResult(id, value)).
     */
    public String getId() {
        return uuid;
    }

    public String getName() {
        return getId();
    }

    public abstract void onResult(String result);

    /**
     * Called instead of onResult when {@link #wantsMultiple()} is true.
     */
    public void onResults(String... results) {
    }

    public boolean wantsMultiple() {
        return false;
    }

    public boolean isMultiResult() {
        return wantsMultiple();
    }

    public void configure(String... args) {
    }

    public boolean isReady(){
        return false;
    }

}
