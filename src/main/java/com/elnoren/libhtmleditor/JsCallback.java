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

    public abstract void setUuid(String uuid);

    public void configure(String... args) {
    }

    public boolean isReady(){
        return false;
    }

}
