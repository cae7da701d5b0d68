package com.selnevio.recordereditor;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class WebPageActivityClosure3 extends WebChromeClient {
    final WebPageActivity activity;
    
    WebPageActivityClosure3(WebPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
        return super.onJsAlert(view, url, message, result);
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 100 the bar hides; any other value keeps it visible and updated.
        if (newProgress == 100) {
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.progressBar.setProgress(newProgress);
        } else {
            this.activity.progressBar.setVisibility(View.VISIBLE);
            this.activity.progressBar.setProgress(newProgress);
        }
    }
}
