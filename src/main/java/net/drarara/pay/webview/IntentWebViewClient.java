/*
 * Sends WebView navigations to the system or keeps them in the page. tel, sms and mailto links,
 * and every URL not starting with "http", go out as ACTION_VIEW intents. Other URLs, and any URL
 * whose intent fails to start, go to the superclass.
 */
package net.drarara.pay.webview;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class IntentWebViewClient extends NBSWebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling rejects the page load on any certificate error, so the user cannot choose to
        // proceed.
        handler.cancel(); // 拒绝无效证书
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {

        try {
            if (url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webView.getContext().startActivity(intent);
                return true;
            } else if (!url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, the intent resolves only by action, data
                // and the BROWSABLE category, not by a component parsed from the URL.
                intent.setComponent(null);
                intent.setSelector(null);
                webView.getContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

}
