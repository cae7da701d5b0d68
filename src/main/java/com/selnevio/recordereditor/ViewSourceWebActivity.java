/*
 * Shows one web page in a full-screen WebView under a bar with back, title and reload controls.
 * The url and title come from the launching intent. The page loads once in onCreate if a url was
 * given, and the reload control loads that same stored url again. The system back key steps
 * through the page history before leaving, and the WebView is destroyed with the activity.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Shows an attached resource's page (extras "url", "title", "resId") in a web view, with a back
 * button and a reload button that loads the url again.
 */
public class ViewSourceWebActivity extends Activity {

    WebView webView;
    String url;
    String title;
    String resId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        resId = getIntent().getStringExtra("resId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView back = new TextView(this);
        back.setText(R.string.back);
        back.setOnClickListener(new BackClickListener(this));
        bar.addView(back);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        // Width 0 with weight 1 lets the title take the free width, pushing reload to the right
        // end of the bar.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView reload = new TextView(this);
        reload.setText(R.string.reload);
        reload.setOnClickListener(new ReloadClickListener(this));
        bar.addView(reload);
        root.addView(bar);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page follows open inside this view instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Without a url nothing is loaded and the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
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
        if (webView != null) {
            // Frees the WebView's resources before the activity itself is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final ViewSourceWebActivity activity;

        BackClickListener(ViewSourceWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The click work sits between the instrumentation's enter and exit calls.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ReloadClickListener implements View.OnClickListener {
        final ViewSourceWebActivity activity;

        ReloadClickListener(ViewSourceWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Loads the url from the launching intent, not the page currently shown, so any links
            // followed are left behind.
            this.activity.webView.loadUrl(this.activity.url);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
