package com.elnoren.study.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The default certification screen: shows the page given under "certificationUrl" (see
 * DefaultAccountNavigator.openUrl). When it closes, the account is loaded again, so what the page
 * changed (a bound unit, a certification) takes effect; a refused session logs the user out.
 */
public class SimpleCertificationActivity extends AppCompatActivity {
    public static final String EXTRA_CERTIFICATION_URL = "certificationUrl";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_CERTIFICATION_URL);
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && !AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().continueLogin();
        }
        super.onDestroy();
    }
}
