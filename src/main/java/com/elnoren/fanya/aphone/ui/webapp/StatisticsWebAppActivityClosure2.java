package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that answers page file inputs with an image picker.
 */
class StatisticsWebAppActivityClosure2 extends WebChromeClient {
    final StatisticsWebAppActivity activity;

    StatisticsWebAppActivityClosure2(StatisticsWebAppActivity statisticsWebAppActivity) {
        this.activity = statisticsWebAppActivity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsAlert(webView, str, str2, jsResult);
    }

    /**
     * These openFileChooser overloads are not overrides; WebView calls them by name and signature.
     * Each stores the callback for the activity to answer in its result handler.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 must match the code the activity checks in onActivityResult.
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }

    /**
     * Same handling as the three-argument form; only the signature differs.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String str) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }

    /**
     * Same handling again, for the single-argument signature.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }
}
