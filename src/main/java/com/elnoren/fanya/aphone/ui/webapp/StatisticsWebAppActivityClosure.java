package com.elnoren.fanya.aphone.ui.webapp;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
class StatisticsWebAppActivityClosure extends NBSWebViewClient {
    final StatisticsWebAppActivity activity;

    StatisticsWebAppActivityClosure(StatisticsWebAppActivity statisticsWebAppActivity) {
        this.activity = statisticsWebAppActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Every link is loaded in this same WebView; returning true stops the default handling.
        webView.loadUrl(str);
        this.activity.currentUrl = str;
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        // Also set here so that redirects and the first load update currentUrl too.
        this.activity.currentUrl = str;
        this.activity.loadStateView.loadBegin();
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        // Always reports success; this callback carries no error state.
        this.activity.loadStateView.loadEnd(true, null);
    }
}
