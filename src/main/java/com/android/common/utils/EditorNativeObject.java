package com.android.common.utils;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * Binds a native object into a web view's pages under the script name {@link #NAME}:
 * {@code EditorNativeObject.inject(webView).on(bridge)}.
 */
public class EditorNativeObject {

    public static final String NAME = "EditorNativeObject";

    private final WebView webView;

    private EditorNativeObject(WebView webView) {
        this.webView = webView;
    }

    public static EditorNativeObject inject(WebView webView) {
        return new EditorNativeObject(webView);
    }

    /** Exposes target to the page as window.EditorNativeObject, replacing any earlier object. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void on(Object target) {
        webView.removeJavascriptInterface(NAME);
        if (target != null) {
            webView.addJavascriptInterface(target, NAME);
        }
    }
}
