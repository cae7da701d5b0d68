/*
 * Hosts a web page with JavaScript and DOM storage on, under a bar with a back control, a title
 * from the intent and a horizontal progress bar. After every finished load, UserInfoWebViewClient
 * switches the view to a hardware layer. It then injects and calls a script that reads a stored
 * user entry from localStorage and passes it to a JsUtils object, and relays out the page.
 * ProgressChromeClient feeds load progress to the bar and shows page alerts as toasts.
 * KeyboardLayoutListener is attached in onCreate, detached in onDestroy, and relays out the page
 * each time the keyboard opens or closes.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.selnevio.util.KeyboardVisibilityListener;

/**
 * A web page of the notes site (extras "title" and "url"), e.g. the page that adds a note from
 * collected comments: a progress bar while it loads (ProgressChromeClient), the stored user
 * info handed to the page once loaded (UserInfoWebViewClient), and a relayout whenever the soft
 * keyboard opens or closes (KeyboardLayoutListener).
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
        back.setOnClickListener(new BackClickListener(this));
        bar.addView(back);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        bar.addView(titleView);
        root.addView(bar);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Matches the 0 to 100 range in which WebChromeClient reports progress.
        progressBar.setMax(100);
        root.addView(progressBar);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // DOM storage must be on for the injected script's localStorage read to find anything.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new UserInfoWebViewClient(this));
        webView.setWebChromeClient(new ProgressChromeClient(this));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // The listener stays attached for the activity's whole life and is detached in onDestroy.
        keyboardListener = new KeyboardVisibilityListener(this, new KeyboardLayoutListener(this));
        keyboardListener.attach();
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /** Lays the page out again for the space the keyboard leaves. */
    void updateLayout() {
        // Both the root and the WebView request layout, so the weighted WebView is measured again
        // against the height now available.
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
        // Detaching before destroying the WebView keeps a late keyboard callback from calling
        // updateLayout on a destroyed view.
        keyboardListener.detach();
        webView.destroy();
        super.onDestroy();
    }

    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        final WebPageActivity activity;

        BackClickListener(WebPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class UserInfoWebViewClient extends NBSWebViewClient {
        final WebPageActivity activity;

        UserInfoWebViewClient(WebPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The hardware layer type is set after each page load.
            this.activity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Reads the stored user info from localStorage and hands it to the JsUtils bridge
            this.activity.webView.loadUrl("javascript:function judgeUserInfo() { var userName= window.localStorage.getItem('elnoren_user_infos');JsUtils.getUserInfo(userName);}");
            // The first loadUrl only defines judgeUserInfo; this second one runs it, so the two
            // must stay in this order.
            this.activity.webView.loadUrl("javascript:judgeUserInfo();");
            // Relays out after every load, as the keyboard listener does on each keyboard change.
            this.activity.updateLayout();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only delegates to the instrumented base class, as onReceivedError does.
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    static class ProgressChromeClient extends WebChromeClient {
        final WebPageActivity activity;

        ProgressChromeClient(WebPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The toast comes in addition to the default handling: super returns false, so the
            // WebView still shows its own alert dialog.
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any lower value, such as 40, shows it filled to 40 of 100,
            // so a new load after a finished one brings the bar back.
            if (newProgress == 100) {
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.progressBar.setProgress(newProgress);
            } else {
                this.activity.progressBar.setVisibility(View.VISIBLE);
                this.activity.progressBar.setProgress(newProgress);
            }
        }
    }

    static class KeyboardLayoutListener implements KeyboardVisibilityListener.KeyboardListener {
        final WebPageActivity activity;

        KeyboardLayoutListener(WebPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onKeyboardClosed(int windowParentHeight) {
            // Both keyboard events only relay out; the heights passed in are not used.
            this.activity.updateLayout();
        }

        @Override
        public void onKeyboardOpened(int height) {
            this.activity.updateLayout();
        }
    }
}
