package com.selnevio.recordereditor;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
class WebPageActivityClosure2 extends NBSWebViewClient {
    final WebPageActivity activity;
    
    WebPageActivityClosure2(WebPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Layer type 2 is the hardware layer type, set after each page load.
        this.activity.webView.setLayerType(2, null);
        // Reads the stored user info from localStorage and hands it to the JsUtils bridge
        this.activity.webView.loadUrl("javascript:function judgeUserInfo() { var userName= window.localStorage.getItem('elnoren_user_infos');JsUtils.getUserInfo(userName);}");
        this.activity.webView.loadUrl("javascript:judgeUserInfo();");
        // Layout is recomputed after the page content is ready.
        this.activity.updateLayout();
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}
