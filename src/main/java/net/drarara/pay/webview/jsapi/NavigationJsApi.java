/*
 * Gives the page a back action that behaves like the system back key in WebViewActivity: web
 * history first, then closing the screen.
 */
package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * wanxiao_navigation.back(): a page back in the pay view, or closes it on its first page.
 */
public class NavigationJsApi extends JsApi {

    public NavigationJsApi(WebView webView) {
        super(webView);
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_navigation";
    }

    @JavascriptInterface
    public void back() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                // Checked on the main thread when the task runs, since the history can change
                // between the page's call and this task.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
