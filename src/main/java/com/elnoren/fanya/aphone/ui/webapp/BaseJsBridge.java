/*
 * Base for bridges between a WebView page and native code. Each subclass sets a handler name, and
 * canHandle routes incoming page messages by that name to onMessage. Replies go back by running
 * jsBridge.trigger in the page. The activity and WebView are taken at construction and dropped by
 * onDismiss, after which replies are ignored.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * 处理webview调用原生代码接口或者原生主动发送消息给js
 */
public abstract class BaseJsBridge implements JsProtocolCallback {

    protected Activity activity;
    protected Fragment fragment;
    protected WebView webView;
    protected static final int BUFFER_SIZE = 256;
    protected String handlerName = "";
    protected ArrayList<String> registeredNames = new ArrayList<>();

    public BaseJsBridge(Fragment fragment, WebView webView) {
        this.fragment = fragment;
        // The fragment must already be attached, or the stored activity is null.
        this.activity = fragment.getActivity();
        this.webView = webView;
    }

    @Override
    public boolean canHandle(String handlerName) {
        // An empty name on either side never matches, so a subclass that leaves handlerName empty
        // handles nothing.
        if (TextUtils.isEmpty(getHandlerName()) || TextUtils.isEmpty(handlerName)) {
            return false;
        }
        return getHandlerName().equals(handlerName);
    }

    @Override
    public void onDismiss() {
        activity = null;
        webView = null;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public abstract void onMessage(String data);

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

    }

    public void sendToHandler(String data) {
        triggerJs(getHandlerName(), data);
    }

    /**
     * 调用js里的方法
     */
    public void triggerJs(String handlerName, String data) {
        // data is inserted unquoted, so it must already be a JavaScript literal; for example,
        // handlerName A and data {"x":1} give jsBridge.trigger('A', {"x":1}).
        String script = "jsBridge.trigger('%s', %s)";
        script = String.format(script, handlerName, data);
        // After onDismiss the WebView is null and the call does nothing.
        if (webView != null) {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Returns the list size after adding, so the first new name gives 1; a name already present
     * returns 0x101 and is not added twice.
     */
    public int registerName(String name) {
        for (String s : registeredNames) {
            if (name.equals(s)) {
                return 0x101; // already registered
            }
        }
        registeredNames.add(name);
        return registeredNames.size();
    }

    protected void hideKeyboard() {
        // Needs a non-null activity, so this must run before onDismiss.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (focusView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focusView
                .getWindowToken(), 0);
    }
}
