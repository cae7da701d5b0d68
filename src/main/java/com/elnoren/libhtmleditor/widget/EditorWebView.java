/*
 * A WebView subclass that holds two private fields and whose three constructors pass their
 * arguments unchanged to the matching WebView constructors.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class EditorWebView extends WebView {
    private static final int PASTE_ID = android.R.id.paste;
    private boolean pasteEnabled = false;

    public EditorWebView(Context context) {
        super(context);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
