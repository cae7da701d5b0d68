/*
 * Uses one WebView created in onCreate as the whole screen and loads the url from the intent
 * extra. It closes at once when that extra is missing or empty, and onDestroy destroys the web
 * view before the activity goes.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Detail page of a book: shows the page at the "detailUrl" extra.
 */
public class BookDetailActivity extends Activity {

    /**
     * Declared for callers building the intent; onCreate reads only EXTRA_DETAIL_URL.
     */
    public static final String KEY_D = "d";
    public static final String KEY_DX_NUMBER = "dxNumber";
    public static final String KEY_LANGUAGE_TYPE = "languageType";
    public static final String EXTRA_DETAIL_URL = "detailUrl";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this web view instead of passing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_DETAIL_URL);
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy so the web view's resources are released while the
            // activity still exists.
            webView.destroy();
        }
        super.onDestroy();
    }
}
