package com.gartetor.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.elnoren.mobile.webapp.WebViewerParams;

import java.util.Map;

/**
 * The host of a web-app page as its JS protocols see it: the viewer that shows the page and runs
 * the page's script. A protocol answers the page through sendProtocolResult, notifyJs, trigger,
 * evaluateScript and the like, and drives the viewer (load, title, loading, options) through the
 * rest.
 */
public interface WebClient {

    /**
     * Appended to the WebView's own user agent so pages can tell they run inside the app.
     */
    String USER_AGENT_SUFFIX = " ElnorenMobile";

    String USER_AGENT = USER_AGENT_SUFFIX;

    WebView getWebView();

    View getInputView();

    /**
     * The view that holds the page, for popups attached to it.
     */
    View getContentView();

    /**
     * The parameters of the page now shown (url, title, referer...).
     */
    WebViewerParams getCurrentPage();

    void loadUrl(String url);

    void loadUrl(String url, String title, Map<String, String> headers);

    void postUrl(String url, String title, int method, String postData, Map<String, String> headers);

    void refresh();

    void goBackOrForward(int steps);

    void backHome();

    void setTitle(String title);

    void setTitleText(String title);

    void showLoading();

    void showLoading(String message);

    void hideLoading();

    /**
     * Ends the loading state after the work it stood for succeeded.
     */
    void finishLoading();

    /**
     * Ends the loading state after the work it stood for was given up or failed.
     */
    void cancelLoading();

    void showProgress(String message);

    void dismissProgress();

    void showMessage(String message);

    void showMessage(String message, boolean longDuration);

    /**
     * Runs a script in the page.
     */
    void evaluateScript(String script);

    void executeJs(String script);

    /**
     * Fires a page event: jsBridge.trigger(event, json).
     */
    void trigger(String event, String json);

    void sendEvent(String event);

    void notifyProtocol(String protocolName);

    void notifyJs(String protocolName, String json);

    void sendProtocolResult(String protocolName, String json);

    void sendJsResult(String protocolName, String json);

    void sendResult(String protocolName, String result);

    void invokeCallback(String protocolName, String json);

    /**
     * Runs a page option (a menu, button or segment action the page described).
     */
    void handleOption(String option);

    void executeOption(String option);

    void selectSegment(String option);

    void setFileInputType(String type);

    ValueCallback<Uri> getFileUploadCallback();

    void setFileUploadCallback(ValueCallback<Uri> callback);

    String getCameraFilePath();
}
