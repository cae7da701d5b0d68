/*
 * Lets the page set the text of the activity's title bar; the title view is given at construction
 * and only changed on the main thread.
 */
package net.drarara.pay.webview.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * wanxiao_title.setTitle(title): the page sets the pay view's title.
 */
public class TitleJsApi extends JsApi {

    private final TextView titleView;

    public TitleJsApi(WebView webView, TextView titleView) {
        super(webView);
        this.titleView = titleView;
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_title";
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null title from the page clears the text, since setText(null) shows an empty
                // string.
                titleView.setText(title);
            }
        });
    }
}
