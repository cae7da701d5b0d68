/*
 * Lets the page toggle the host's loading spinner: showLoading and hideLoading both go through
 * setLoading, which posts the change to the main thread and hands it to the WebViewHost given at
 * construction.
 */
package net.drarara.pay.webview.jsapi;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.drarara.pay.webview.WebViewHost;

/**
 * wanxiao_payment.showLoading() / hideLoading(): the page shows the pay view's loading sign while
 * a pay it started is under way.
 */
public class PaymentJsApi extends JsApi {

    private final WebViewHost host;

    public PaymentJsApi(WebView webView, ImageView iconView, TextView titleView, ViewGroup contentContainer,
                        WebViewHost host) {
        super(webView);
        this.host = host;
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_payment";
    }

    @JavascriptInterface
    public void showLoading() {
        setLoading(true);
    }

    @JavascriptInterface
    public void hideLoading() {
        setLoading(false);
    }

    /**
     * Calls are not counted: one hideLoading after several showLoading calls hides the spinner.
     */
    private void setLoading(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The last posted call wins, since tasks run in posting order on the main looper.
                host.setLoadingVisible(visible);
            }
        });
    }
}
