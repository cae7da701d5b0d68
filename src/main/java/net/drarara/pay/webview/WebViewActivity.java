/*
 * Hosts a web page in a WebView built in code: a title bar, the web content with a loading spinner
 * over it, and a number keyboard kept hidden below. Launchers put the title, URL, HTTP method and
 * post body into the intent. onCreate reads them back, wires a JsBridge to the views and to this
 * activity as WebViewHost, and starts a UserCheckTask on its own thread with the URL. The resume,
 * pause, stop, destroy, new-intent, result and permission callbacks are each handed on to the
 * JsBridge.
 */
package net.drarara.pay.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.drarara.pay.channel.CmbPayChannel;
import net.drarara.pay.view.NumberKeyboardView;

/**
 * The pay web page. Before the page loads, {@link UserCheckTask} exchanges the user for a pay
 * session and puts the session token and its sign for the page's host; without them the page
 * shows an error and closes. Certificates are checked by {@link IntentWebViewClient} (invalid ones
 * are refused). The page's JS APIs and result handlers live in {@link JsBridge}.
 * Channels that open a page for a result listen for {@link #ACTION_PAY_RESULT} with the flag
 * under {@link #EXTRA_RESULT_FLAG} ("1" paid, "2" not finished) and re-query the order.
 */
public class WebViewActivity extends Activity implements WebViewHost {

    /**
     * A receiver must match this exact string, so changing it stops any listener that registered
     * for it.
     */
    public static final String ACTION_PAY_RESULT = "net.drarara.pay.webview.action.PAY_RESULT";

    public static final String EXTRA_RESULT_FLAG = "xq_drarara_pay_result_flag";

    /** The same action and extra under the names the wap channel uses. */
    public static final String a = ACTION_PAY_RESULT;

    public static final String b = EXTRA_RESULT_FLAG;

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_URL = "url";

    public static final String EXTRA_METHOD = "method";

    public static final String EXTRA_POST_DATA = "postData";

    WebView webView;

    String method = "get";

    String postData;

    private JsBridge jsBridge;

    private TextView titleView;

    private ImageView iconView;

    private FrameLayout contentContainer;

    private ProgressBar loadingView;

    // ------------------------------ launchers ------------------------------

    public static Intent newIntent(Context context, String title, String url) {
        // Fixes the method to "get"; only b below asks for "post".
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_METHOD, "get");
        return intent;
    }

    public static void start(Context context, String title, String url) {
        Intent intent = newIntent(context, title, url);
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws; from an activity the page joins that
        // activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void a(Activity activity, String title, String url) {
        start(activity, title, url);
    }

    public static void a(Activity activity, String title, String url, int requestCode) {
        // The result arrives in the calling activity's onActivityResult under requestCode, not in
        // this class.
        activity.startActivityForResult(newIntent(activity, title, url), requestCode);
    }

    /** A page that posts postData (form-encoded) to url. */
    public static Intent b(Context context, String url, String postData) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_METHOD, "post");
        intent.putExtra(EXTRA_POST_DATA, postData);
        return intent;
    }

    /** The bank's wap page at the given address. */
    public static Intent createIntent(Context context, String url) {
        return newIntent(context, "", url);
    }

    // ------------------------------ life cycle ------------------------------

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        iconView = new ImageView(this);
        titleBar.addView(iconView);
        titleView = new TextView(this);
        titleBar.addView(titleView);
        root.addView(titleBar);

        contentContainer = new FrameLayout(this);
        webView = new WebView(this);
        contentContainer.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(this);
        // The spinner sits over the web view in the same FrameLayout and stays hidden until
        // setLoadingVisible(true).
        loadingView.setVisibility(View.GONE);
        contentContainer.addView(loadingView);
        // Height 0 with weight 1 gives the content all the space the title bar and keyboard leave,
        // so showing the keyboard shrinks the page instead of pushing it off screen.
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        NumberKeyboardView keyboardView = new NumberKeyboardView(this);
        keyboardView.setVisibility(View.GONE);
        root.addView(keyboardView);
        setContentView(root);

        WebSettings settings = webView.getSettings();
        // The bridge calls from the page need JavaScript; DOM storage lets the page keep local
        // data as it would in a browser.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new IntentWebViewClient());
        // Created before any early return, so jsBridge is set for the callbacks below, some of
        // which use it without a null check.
        jsBridge = new JsBridge(this, webView, titleView, keyboardView, this);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setText(title);
        String url = intent.getStringExtra(EXTRA_URL);
        // Falls back to the extra under CmbPayChannel.URL_EXTRA_KEY when EXTRA_URL is absent, so
        // an intent built with that key also opens.
        if (url == null) {
            url = intent.getStringExtra(CmbPayChannel.URL_EXTRA_KEY);
        }
        String requestedMethod = intent.getStringExtra(EXTRA_METHOD);
        if (requestedMethod != null) {
            method = requestedMethod;
        }
        postData = intent.getStringExtra(EXTRA_POST_DATA);
        if (postData == null) {
            postData = "";
        }
        // A null or empty URL ends the activity before any network work; the return keeps the user
        // check from starting.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // A plain Thread rather than a pool: one per created activity, running off the UI thread
        // with this activity and the URL.
        new Thread(new UserCheckTask(this, url)).start();
    }

    /**
     * Hands a pay-session parameter to the page's host as a cookie. The session's sign key is not
     * sent: the token's sign travels as its own parameter.
     */
    void putUserParam(String url, String name, String value, String signKey) {
        // A null or empty value sets no cookie and leaves any earlier cookie of that name in
        // place.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Only scheme and host are kept, so the cookie is set for the host's root, whatever path
        // or query the page URL has.
        String cookieUrl = uri.getScheme() + "://" + uri.getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie string is name=value with no path, domain or expiry, so it is kept as a
        // session cookie for that origin.
        cookieManager.setCookie(cookieUrl, name + "=" + value);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jsBridge.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (jsBridge != null) {
            jsBridge.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (jsBridge != null) {
            jsBridge.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (jsBridge != null) {
            jsBridge.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge is told first, while the WebView still exists; destroy then frees the WebView
        // before the framework's own teardown in super.onDestroy.
        if (jsBridge != null) {
            jsBridge.onDestroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first, and closes the activity only from the first page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    // ------------------------------ WebViewHost ------------------------------

    @Override
    public ImageView getIconView() {
        return iconView;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no room; PaymentJsApi calls this
        // on the UI thread.
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
