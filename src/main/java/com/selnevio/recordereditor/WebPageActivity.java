package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevio.util.KeyboardVisibilityListener;

/**
 * A web page of the notes site (extras "title" and "url"), e.g. the page that adds a note from
 * collected comments: a progress bar while it loads (WebPageActivityClosure3), the stored user
 * info handed to the page once loaded (WebPageActivityClosure2), and a relayout whenever the soft
 * keyboard opens or closes (WebPageActivityClosure).
 */
public class WebPageActivity extends Activity {

    WebView webView;
    ProgressBar progressBar;
    private LinearLayout root;
    private KeyboardVisibilityListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView back = new TextView(this);
        back.setText(R.string.back);
        back.setOnClickListener(new WebPageActivityClosure4(this));
        bar.addView(back);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        bar.addView(titleView);
        root.addView(bar);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebPageActivityClosure2(this));
        webView.setWebChromeClient(new WebPageActivityClosure3(this));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        keyboardListener = new KeyboardVisibilityListener(this, new WebPageActivityClosure(this));
        keyboardListener.attach();
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Lays the page out again for the space the keyboard leaves. */
    void updateLayout() {
        root.requestLayout();
        webView.requestLayout();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        keyboardListener.detach();
        webView.destroy();
        super.onDestroy();
    }
}
