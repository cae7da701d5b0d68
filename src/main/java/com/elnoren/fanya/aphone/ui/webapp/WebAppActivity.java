/*
 * Shows one web page in a screen built in code: a title bar with a back label, the title and an
 * optional customer-service label, above a WebView covered by a LoadingView. onCreate reads the
 * "title" and "url" extras and asks the overridable factory methods for the button choice and the
 * two page clients, then loads the url. The page client keeps currentUrl and the LoadingView in
 * step with navigation. The chrome client parks the page's file callback in uploadMessage and
 * starts a picker, which onActivityResult answers under request code 1.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

/**
 * A plain web page: the "url" extra under the "title" extra, links opening in the same page, a
 * picture chooser for the page's file inputs (request 1) and, except on the customer service page
 * itself, a button that opens that page.
 */
public class WebAppActivity extends KeyboardAwareActivity {

    /**
     * Shared by the chooser clients here and in subclasses; onActivityResult answers a pending
     * upload only when the returned code equals it.
     */
    static final int REQUEST_CHOOSE_FILE = 1;

    Context context;
    /**
     * Starts as the "url" extra, then is overwritten by the page client on every link and page
     * start; null when the extra is missing.
     */
    String currentUrl;
    /**
     * Driven by the page client: loadBegin on each page start, loadEnd on each finish.
     */
    LoadingView loadStateView;
    /**
     * Holds one pending callback only, so a second chooser request before a result replaces the
     * first; it is set back to null once answered.
     */
    ValueCallback<Uri> uploadMessage;
    /**
     * Null until onCreate builds it, which is why onBackPressed and onDestroy check it.
     */
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Either extra may be missing; a null title leaves the title view empty and, in the
        // default showsServiceButton, still shows the service button.
        String title = getIntent().getStringExtra("title");
        currentUrl = getIntent().getStringExtra("url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // For example, at a display density of 2.0, 12 dp becomes 24 pixels on each side of the
        // bar.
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
        // Width 0 with weight 1 gives the title all the space left between the back and service
        // labels.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (showsServiceButton(title)) {
            TextView serviceView = new TextView(this);
            serviceView.setText(R.string.contact_customer_service);
            serviceView.setOnClickListener(new ServiceClickListener(this));
            titleBar.addView(serviceView);
        }
        root.addView(titleBar);

        FrameLayout content = new FrameLayout(this);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The factories are called once, here; subclasses swap in their own clients by overriding
        // them.
        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());
        content.addView(webView);
        // Added after the WebView in the FrameLayout, so it is drawn on top of the page.
        loadStateView = new LoadingView(this);
        content.addView(loadStateView);
        // Height 0 with weight 1 gives the page all the height below the title bar.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Without a "url" extra, nothing is loaded and the screen shows only the title bar and an
        // empty page.
        if (currentUrl != null) {
            webView.loadUrl(currentUrl);
        }
    }

    protected boolean showsServiceButton(String title) {
        // Hides the button only when the title equals the service string exactly, so the page that
        // ServiceClickListener opens has no button leading to itself.
        return !getString(R.string.contact_customer_service).equals(title);
    }

    protected WebViewClient createWebViewClient() {
        return new PageWebViewClient(this);
    }

    protected WebChromeClient createChromeClient() {
        return new FileChooserChromeClient(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_FILE && uploadMessage != null) {
            // The page always gets an answer, null when nothing was picked, so its input is freed.
            uploadMessage.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
            // Cleared so that a later result cannot answer the same callback twice.
            uploadMessage = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history; the screen closes only when there is no
        // earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Released before the activity's own teardown in super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density; the cast drops the fraction, so 12 dp at
        // density 1.5 gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @NBSInstrumented
    static class PageWebViewClient extends NBSWebViewClient {
        final WebAppActivity activity;

        PageWebViewClient(WebAppActivity webAppActivity) {
            this.activity = webAppActivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The link is kept inside this WebView, and currentUrl follows it.
            webView.loadUrl(url);
            // Set after loadUrl; onPageStarted then sets it again for the same page.
            this.activity.currentUrl = url;
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // This also catches redirects and the initial load.
            this.activity.currentUrl = url;
            // Runs on every page start, including redirects, so the loading state shows again.
            this.activity.loadStateView.loadBegin();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The load indicator is always ended as a success.
            this.activity.loadStateView.loadEnd(true, null);
        }
    }

    /**
     * Chrome client that routes web file inputs to an image picker.
     */
    static class FileChooserChromeClient extends WebChromeClient {
        final WebAppActivity activity;

        FileChooserChromeClient(WebAppActivity webAppActivity) {
            this.activity = webAppActivity;
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Stored before the picker starts, so the result handler can find it.
            this.activity.uploadMessage = valueCallback;
            // Only images from external storage are offered; acceptType and capture do not change
            // the intent.
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // Request code 1 is what the activity's result handling expects.
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }

        /**
         * Same behavior, using the two-argument signature.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            this.activity.uploadMessage = valueCallback;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }

        /**
         * Same behavior, using the single-argument signature.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            this.activity.uploadMessage = valueCallback;
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            this.activity.startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_CHOOSE_FILE);
        }
    }

    @NBSInstrumented
    static class ServiceClickListener implements View.OnClickListener {
        final WebAppActivity activity;

        ServiceClickListener(WebAppActivity webAppActivity) {
            this.activity = webAppActivity;
        }

        @Override
        public void onClick(View view) {
            // Instrumentation hooks wrap the handler, with Enter first and Exit last.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // A new instance of this same activity, not a subclass, shows the chat page.
            Intent intent = new Intent(this.activity.context, WebAppActivity.class);
            // Using the service string as the title makes the new screen's showsServiceButton
            // return false.
            intent.putExtra("title", this.activity.getString(R.string.contact_customer_service));
            // AppConfig.primaryServiceChat chooses which of the two chat pages opens in a new
            // WebAppActivity.
            intent.putExtra("url", AppConfig.primaryServiceChat ? "http://www2.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID&style=1" : "http://www15.53kf.com/webCompany.php?arg=YOUR_53KF_COMPANY_ID_2");
            this.activity.startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
