/*
 * Base for JavaScript-facing result handlers. It keeps the activity and WebView, stubs every
 * lifecycle callback, and sends results back to the page. Results go as a JavaScript call whose
 * single quoted string argument is escaped first.
 */
package net.drarara.pay.webview.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import net.drarara.pay.util.PayLogger;

public abstract class BaseHandler implements ResultHandler {

    protected final String tag = this.getClass().getSimpleName();
    private Activity activity;
    private WebView webView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    protected void logMessage(String msg) {
        PayLogger.debug(tag, msg);
    }

    /**
     * Only the data argument is escaped. The method name goes into the script as given.
     */
    protected void callJs(final String method, final String data) {
        if (webView == null) {
            throw new IllegalStateException("没有设置webview对象，无法执行js方法");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // For example, method "cb" and data it's give javascript:cb('it\'s'). With null
                // data, String.format prints null, so the page receives the string 'null'.
                webView.loadUrl(String.format("javascript:%s('%s')", method, escapeJs(data)));
            }
        });
    }

    // 转义后放入单引号的js字符串中
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslash is replaced first. Otherwise the backslashes added for quotes and line breaks
        // would be doubled again.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\u0025");
    }

    public WebView getWebView() {
        return webView;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
