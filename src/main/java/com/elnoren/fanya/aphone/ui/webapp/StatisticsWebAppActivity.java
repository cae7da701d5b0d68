/*
 * Specialises WebAppActivity by overriding three hooks: the service button is hidden, and the page
 * clients are replaced. The web client keeps every link inside the same WebView, records
 * currentUrl and drives loadStateView. The chrome client answers a page's file input with an image
 * picker, keeping the page's callback in the activity's uploadMessage and starting the picker for
 * the REQUEST_CHOOSE_FILE result.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * A statistics web page: the "url" extra under the "title" extra, like WebAppActivity but with
 * its own page clients and no customer service button.
 */
public class StatisticsWebAppActivity extends WebAppActivity {

    @Override
    protected boolean showsServiceButton(String title) {
        return false;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new StatisticsWebViewClient(this);
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new StatisticsChromeClient(this);
    }

    @NBSInstrumented
    static class StatisticsWebViewClient extends NBSWebViewClient {
        final StatisticsWebAppActivity activity;

        StatisticsWebViewClient(StatisticsWebAppActivity statisticsWebAppActivity) {
            this.activity = statisticsWebAppActivity;
        }

        /**
         * Loads the link itself and returns true, so the WebView does not hand it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            this.activity.currentUrl = url;
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Set again here because redirects and page-initiated loads may not pass through
            // shouldOverrideUrlLoading.
            this.activity.currentUrl = url;
            this.activity.loadStateView.loadBegin();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // loadEnd always reports success with no message, whether or not the page loaded.
            this.activity.loadStateView.loadEnd(true, null);
        }
    }

    static class StatisticsChromeClient extends WebChromeClient {
        final StatisticsWebAppActivity activity;

        StatisticsChromeClient(StatisticsWebAppActivity statisticsWebAppActivity) {
            this.activity = statisticsWebAppActivity;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Leaves alerts to WebChromeClient's default handling.
            return super.onJsAlert(webView, url, message, jsResult);
        }

        /**
         * These three overloads are not in WebChromeClient's public API. Older WebView versions
         * call them by these exact signatures, with acceptType and capture ignored, and each one
         * always opens the image gallery picker under the same chooser title.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            this.activity.uploadMessage = valueCallback;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            this.activity.uploadMessage = valueCallback;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            this.activity.uploadMessage = valueCallback;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }
    }
}
