/*
 * Lets the page close its own screen: a JavaScript call to close() finishes the activity this API
 * is attached to.
 */
package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * wanxiao_close.close(): the page closes the pay view.
 */
public class CloseJsApi extends JsApi {

    public CloseJsApi(WebView webView) {
        super(webView);
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_close";
    }

    @JavascriptInterface
    public void close() {
        final Activity activity = getActivity();
        // With no activity attached, the call does nothing.
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
