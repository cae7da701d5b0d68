package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * A plain web page: the "url" extra under the "title" extra, links opening in the same page, a
 * picture chooser for the page's file inputs (request 1) and, except on the customer service page
 * itself, a button that opens that page.
 */
public class WebAppActivity extends KeyboardAwareActivity {

    static final int REQUEST_CHOOSE_FILE = 1;

    Context context;
    String currentUrl;
    LoadingView loadStateView;
    ValueCallback<Uri> uploadMessage;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        String title = getIntent().getStringExtra("title");
        currentUrl = getIntent().getStringExtra("url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView backView = new TextView(this);
        backView.setText(R.string.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleBar.addView(backView);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (showsServiceButton(title)) {
            TextView serviceView = new TextView(this);
            serviceView.setText(R.string.contact_customer_service);
            serviceView.setOnClickListener(new WebAppActivityClosure3(this));
            titleBar.addView(serviceView);
        }
        root.addView(titleBar);

        FrameLayout content = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        content.addView(webView);
        loadStateView = new LoadingView(this);
        content.addView(loadStateView);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (currentUrl != null) {
            webView.loadUrl(currentUrl);
        }
    }

    protected boolean showsServiceButton(String title) {
        return !getString(R.string.contact_customer_service).equals(title);
    }

    protected WebViewClient createWebViewClient() {
        return new WebAppActivityClosure(this);
    }

    protected WebChromeClient createChromeClient() {
        return new WebAppActivityClosure2(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && uploadMessage != null) {
            // The page always gets an answer, null when nothing was picked, so its input is freed.
            uploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
            uploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
