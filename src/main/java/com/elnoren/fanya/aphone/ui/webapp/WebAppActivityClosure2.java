package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that routes web file inputs to an image picker.
 */
class WebAppActivityClosure2 extends WebChromeClient {
    final WebAppActivity activity;

    WebAppActivityClosure2(WebAppActivity webAppActivity) {
        this.activity = webAppActivity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        return super.onJsAlert(webView, str, str2, jsResult);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String str, String str2) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 1 is what the activity's result handling expects.
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }

    /**
     * Same behavior, using the two-argument signature.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String str) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }

    /**
     * Same behavior, using the single-argument signature.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.activity.uploadMessage = valueCallback;
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), 1);
    }
}
