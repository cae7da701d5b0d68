package com.elnoren.fanya.aphone.ui.webapp;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
class WebAppActivityClosure extends NBSWebViewClient {
    final WebAppActivity activity;

    WebAppActivityClosure(WebAppActivity webAppActivity) {
        this.activity = webAppActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // The link is kept inside this WebView, and currentUrl follows it.
        webView.loadUrl(str);
        this.activity.currentUrl = str;
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        // This also catches redirects and the initial load.
        this.activity.currentUrl = str;
        this.activity.loadStateView.loadBegin();
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // The load indicator is always ended as a success.
        this.activity.loadStateView.loadEnd(true, null);
    }
}
