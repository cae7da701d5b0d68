package com.elnoren.libhtmleditor;

/**
 * A JS call's callback that takes a single string result.
 */
public abstract class JsResultCallback extends JsCallback {

    @Override
    public abstract void onResult(String result);
}
