package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import net.drarara.pay.util.PayLogger;

/**
 * One object the pay page reaches under getInterfaceName(); JsBridge attaches it to the pay web
 * view's activity and passes the activity's life-cycle calls on.
 */
public abstract class JsApi {

    protected final String tag = getClass().getSimpleName();

    private final WebView webView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity activity;

    public JsApi(WebView webView) {
        this.webView = webView;
    }

    public abstract String getInterfaceName();

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Runs on the UI thread (page calls arrive on the web view's own thread). */
    protected void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Calls the page's function with one string argument. */
    protected void callJs(final String method, final String data) {
        if (method == null || method.length() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format("javascript:%s('%s')", method, escapeJs(data)));
            }
        });
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\u0025");
    }

    protected void logMessage(String msg) {
        PayLogger.debug(tag, msg);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
