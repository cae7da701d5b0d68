/*
 * Hosts one WebView page and bridges it to native protocol handlers: initViews binds the layout
 * and sets up the WebView, onActivityCreated creates the JsProtocolDispatcher and loads the page,
 * and JsBridge forwards each page call to handleProtocol on the main thread. Answers go back as
 * scripts, each trigger-style WebClient method ending in evaluateScript of jsBridge.trigger(name,
 * json). Activity results and lifecycle callbacks fan out to the handlers the dispatcher holds.
 * The parameters, loaded URL, upload callback and swipe-back flag are fragment state that
 * protocols read and change through WebClient and ViewerControl.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.AlertDialog;
import android.content.Context;
import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.webapp.JsProtocolDispatcher;
import com.elnoren.mobile.webapp.ViewerControl;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.FileInputHandler;
import com.gartetor.ui.WebClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The web-app viewer: a WebView that shows the page named by the "webViewerParams" argument, with a
 * title bar, and the page's bridge to the native JS protocols. A page calls
 * {@code androidjsbridge.postNotification(name, json)}; the viewer finds the protocol registered
 * under that name (JsProtocolDispatcher) and hands it the JSON. Protocols answer the page through
 * this fragment as their WebClient.
 */
public class WebAppViewerFragment extends BaseFragment implements WebClient, ViewerControl {

    /**
     * Name under which the bridge object is put into the page.
     */
    public static final String JS_BRIDGE_NAME = "androidjsbridge";

    /**
     * Title of the last book a page opened; read back when the reader returns.
     */
    public static String lastTitle;

    /**
     * Name under which the file-input handler is looked up when the file chooser returns.
     */
    private static final String FILE_INPUT_PROTOCOL = "CLIENT_FILEINPUTTYPE";

    /**
     * Read from the arguments in initViews; reloadWithParams replaces it and several ViewerControl
     * setters change its fields.
     */
    protected WebViewerParams webViewerParams;
    protected WebClient webClient = this;
    /** The viewer's loading view, under the name the editor fragments use. */
    protected WebClient loadingDialog = this;
    /** The activity the viewer is attached to, under the name the editor fragments use. */
    protected Activity hostActivity;
    protected View rootView;
    protected WebView webView;
    protected TextView titleView;
    protected View toolbar;
    protected ContentLoadingProgressBar loadingView;
    protected TextView searchBar;
    /**
     * Created in onActivityCreated, so null before then; handleProtocol, onActivityResult and the
     * lifecycle loops all check for that.
     */
    protected JsProtocolDispatcher dispatcher;

    /**
     * Bound to the main looper so bridge calls and scripts from other threads can be moved onto
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The viewer's main-thread handler, under the name the editor fragments use. */
    protected final Handler uiHandler = handler;
    private OnScrollListener onScrollListener;
    /**
     * Only stored and read back here, through setFrontPage and isFrontPage.
     */
    private boolean frontPage = true;
    /**
     * URL the WebView last started loading; getCurrentPage prefers it over the parameters' URL, so
     * navigation inside the page is reported.
     */
    private String loadedUrl;
    /**
     * At most one chooser callback waits at a time; opening another chooser answers the old one
     * with null first.
     */
    private ValueCallback<Uri> fileUploadCallback;
    private String cameraFilePath;
    private String fileInputType;
    /**
     * Edge flag so onSoftInputShown fires once per keyboard opening rather than on every layout
     * pass.
     */
    private boolean softInputShown;
    private AlertDialog forceMessageDialog;
    private boolean swipeBackDisabled;

    /**
     * Told when the page scrolls.
     */
    public interface OnScrollListener {
        void onScroll(WebView webView);
    }

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        Bundle args = new Bundle();
        // Same key initViews reads back, so parameters set here reach the page.
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subclasses may return another layout; initViews leaves any view that layout lacks as null.
     */
    protected int getLayoutId() {
        return R.layout.fragment_webapp_viewer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Reads the parameters and binds the views of the layout; views a layout lacks stay null.
     */
    protected void initViews(View root) {
        Bundle args = getArguments();
        // The null check keeps parameters already set by reloadWithParams when the view is rebuilt
        // from the original arguments.
        if (args != null && webViewerParams == null) {
            webViewerParams = args.getParcelable("webViewerParams");
        }
        webView = (WebView) root.findViewById(R.id.webView);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        toolbar = root.findViewById(R.id.viewTitleBar);
        loadingView = (ContentLoadingProgressBar) root.findViewById(R.id.pbWait);
        searchBar = (TextView) root.findViewById(R.id.tv_search_bar);
        View backButton = root.findViewById(R.id.btnBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button first tries the page's back handling; only when
                    // onBackPressed does not consume it does the activity finish.
                    if (!onBackPressed() && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
        if (webViewerParams != null && titleView != null && !TextUtils.isEmpty(webViewerParams.getTitle())) {
            titleView.setText(webViewerParams.getTitle());
        }
        // useClientTool 0 hides the title bar; any other value leaves it as the layout set it.
        if (webViewerParams != null && toolbar != null && webViewerParams.getUseClientTool() == 0) {
            toolbar.setVisibility(View.GONE);
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView == null) {
                    return;
                }
                View top = rootView.getRootView();
                // The keyboard counts as open when the window is more than a quarter taller than
                // this root: a 2000px window and a 1400px root give 600 > 500, so shown.
                boolean shown = top.getHeight() - rootView.getHeight() > top.getHeight() / 4;
                if (shown && !softInputShown) {
                    softInputShown = true;
                    onSoftInputShown();
                } else if (!shown) {
                    softInputShown = false;
                }
            }
        });
        if (webView == null && root instanceof ViewGroup) {
            // A subclass layout that has no page view of its own gets one below its views.
            webView = new WebView(root.getContext());
            webView.setId(R.id.webView);
            ((ViewGroup) root).addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (webView != null) {
            setUpWebView(webView);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    private void setUpWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // Appends to the WebView's default agent rather than replacing it, so the agent string
        // keeps its usual part.
        settings.setUserAgentString(settings.getUserAgentString() + USER_AGENT_SUFFIX);
        // Zoom is on only when the parameters ask for scalability; hidden zoom controls keep pinch
        // zoom without on-screen buttons.
        if (webViewerParams != null && webViewerParams.isScalability()) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Set at the start of every navigation, so getCurrentPage follows links the user
                // takes inside the page.
                loadedUrl = url;
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                // Subclass hook runs after the loading bar is hidden, once per finished load.
                onPageLoaded(view, url);
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title given in the parameters wins; the document's own title fills in only
                // when none was given.
                if (webViewerParams == null || TextUtils.isEmpty(webViewerParams.getTitle())) {
                    setTitleText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Adapts the single-Uri callback openFileChooser keeps to the array WebView
                // expects; a null choice is passed as null, which cancels the request.
                WebAppViewerFragment.this.openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    }
                });
                // Returning true claims the request, so filePathCallback must be answered later,
                // which onActivityResult or the next chooser does.
                return true;
            }
        });
        // View.setOnScrollChangeListener exists only from API 23; on older devices the scroll
        // listener is not told from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    notifyScrollChanged(scrollX, scrollY);
                }
            });
        }
        // Exposes JsBridge to page scripts as window.androidjsbridge; only its
        // @JavascriptInterface methods are reachable from them.
        view.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
    }

    /**
     * Called when a page has finished loading; subclasses load what the page needs from here.
     */
    public void onPageLoaded(WebView view, String url) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The page loads only after the dispatcher exists, so bridge calls from the loading page
        // find their handlers instead of being dropped.
        dispatcher = new JsProtocolDispatcher(getActivity(), this);
        dispatcher.setView(rootView);
        loadPage(webViewerParams);
    }

    /**
     * Loads the page of the parameters: its html when it has some, else its URL (posted when it has
     * post data).
     */
    protected void loadPage(WebViewerParams params) {
        if (webView == null || params == null) {
            return;
        }
        // Inline html beats post data, which beats a plain GET; with html the URL serves only as
        // base for relative links.
        if (!TextUtils.isEmpty(params.getHtml())) {
            webView.loadDataWithBaseURL(params.getUrl(), params.getHtml(), "text/html", "UTF-8", null);
        } else if (!TextUtils.isEmpty(params.getPostData()) && !TextUtils.isEmpty(params.getUrl())) {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            webView.postUrl(params.getUrl(), params.getPostData().getBytes());
        } else if (!TextUtils.isEmpty(params.getUrl())) {
            Map<String, String> headers = new HashMap<String, String>();
            // The Referer is the only extra header this path sends; an empty map is passed when
            // there is none.
            if (!TextUtils.isEmpty(params.getReferer())) {
                headers.put("Referer", params.getReferer());
            }
            webView.loadUrl(params.getUrl(), headers);
        }
    }

    /**
     * Shows another page in this viewer.
     */
    public void reloadWithParams(WebViewerParams params) {
        webViewerParams = params;
        // Unlike initViews, this sets the title even when it is null or empty, which clears the
        // shown text.
        if (params != null && titleView != null) {
            titleView.setText(params.getTitle());
        }
        loadPage(params);
    }

    /**
     * The page's entry into native code: runs the protocol registered under name with the JSON
     * the page sent. Returns false when no protocol answers to the name.
     */
    public boolean handleProtocol(String name, String json) {
        // Calls before onActivityCreated or while the host closes are dropped and reported as
        // unhandled.
        if (dispatcher == null || isFinishing()) {
            return false;
        }
        BaseJsProtocol protocol = dispatcher.findHandler(name);
        if (protocol == null) {
            return false;
        }
        // Each call rebinds the handler to this viewer and the parameters as they are now, after
        // any reloadWithParams.
        protocol.setFragment(this);
        protocol.setDialogFragment(this);
        protocol.setParams(webViewerParams);
        protocol.setContentView(rootView);
        protocol.handleProtocol(json);
        return true;
    }

    /**
     * The object a page reaches as {@code window.androidjsbridge}; calls come on a WebView thread
     * and run on the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String json) {
            // Page calls arrive on a WebView thread; posting runs them on the main thread, where
            // views may be touched, in the order they arrived.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleProtocol(name, json);
                }
            });
        }
    }

    /**
     * Opens the system's file chooser for a file input of the page, for the type the page set
     * (CLIENT_FILEINPUTTYPE: "image", "video/mp4"...; any file when none). The choice goes back
     * through FileInputHandler.
     */
    protected void openFileChooser(ValueCallback<Uri> callback) {
        // A chooser still waiting is answered with null so its page input is released before the
        // new one takes over.
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
        }
        fileUploadCallback = callback;
        String type = TextUtils.isEmpty(fileInputType) ? "*/*"
                : fileInputType.contains("/") ? fileInputType : fileInputType + "/*";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        startActivityForResult(Intent.createChooser(intent, null), FileInputHandler.REQUEST_FILE_CHOOSER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dispatcher == null) {
            return;
        }
        // The chooser's result goes to the file-input handler when one is registered, else
        // straight into the waiting callback; no other handler sees it.
        if (requestCode == FileInputHandler.REQUEST_FILE_CHOOSER) {
            BaseJsProtocol fileInput = dispatcher.findHandler(FILE_INPUT_PROTOCOL);
            if (fileInput != null) {
                fileInput.onActivityResult(requestCode, resultCode, data);
            } else if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                // Cleared after use so a later chooser does not answer a callback already
                // answered.
                fileUploadCallback = null;
            }
            return;
        }
        // First pass: the first handler whose dispatchResult returns true claims the result and
        // ends the search.
        for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
            if (protocol.dispatchResult(requestCode, resultCode, data)) {
                return;
            }
        }
        // Handlers that started their screen from the fragment themselves check the request code.
        for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
            protocol.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only when a change was notified after this viewer's last check, so each change
        // refreshes the page once; the first resume only records the version.
        if (TaskStateNotifier.getInstance().consumeChanged(this)) {
            sendRefreshEvent(1);
        }
        if (dispatcher != null) {
            for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
                protocol.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dispatcher != null) {
            for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
                protocol.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dispatcher != null) {
            for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
                protocol.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Handlers get onDestroy while the WebView still exists; it is destroyed last.
        if (dispatcher != null) {
            for (BaseJsProtocol protocol : dispatcher.getHandlers()) {
                protocol.onDestroy();
            }
        }
        // Drops this viewer's entry from the notifier's map.
        TaskStateNotifier.getInstance().forget(this);
        EventBus.getDefault().unregister(this);
        if (forceMessageDialog != null) {
            forceMessageDialog.dismiss();
            forceMessageDialog = null;
        }
        if (webView != null) {
            // The bridge is removed before destroy, and webView is then nulled, so later WebClient
            // calls find null and do nothing.
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * CLIENT_SHOW_MESSAGE / CLIENT_DISMISS_MESSAGE: the page in front shows its message in a dialog the user cannot
     * close, until the page closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForceOperationMessage(ForceOprationMsgEvent event) {
        // Only a resumed viewer reacts, so with several viewers open only the one in front shows
        // or closes the dialog.
        if (!isResumed() || getActivity() == null) {
            return;
        }
        // Any dialog already up is closed first: a show replaces the old message, and any other
        // type only closes it.
        if (forceMessageDialog != null) {
            forceMessageDialog.dismiss();
            forceMessageDialog = null;
        }
        if (event.getType() == ForceOprationMsgEvent.TYPE_SHOW) {
            forceMessageDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(event.getMessage())
                    .setCancelable(false)
                    .create();
            forceMessageDialog.show();
        }
    }

    /**
     * Called once each time the soft keyboard opens over the page.
     */
    protected void onSoftInputShown() {
    }

    @Override
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Goes back in the page's history when it has one, unless the page said the system back key
     * must not navigate it.
     */
    @Override
    public boolean onBackPressed() {
        // With the intercept on, every press goes to the page and is consumed, even when the page
        // has history to go back through.
        if (webViewerParams != null
                && webViewerParams.getSystemBtnCanBack() == WebViewerParams.STATE_SYSTEMT_BTN_BACK_FALSE) {
            // The page took the back key (CLIENT_ANDROID_BACK_INTERCEPT): it is told of each press.
            trigger("CLIENT_ANDROID_BACK_INTERCEPT", "{}");
            return true;
        }
        if (canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Tells the page to refresh its state: jsBridge.trigger('CLIENT_REFRESH_STATUS', {"status": n}).
     */
    public void sendRefreshEvent(int status) {
        // Example: status 1 runs jsBridge.trigger("CLIENT_REFRESH_STATUS", {"status":1}) in the
        // page.
        trigger("CLIENT_REFRESH_STATUS", "{\"status\":" + status + "}");
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void notifyScrollChanged(int scrollX, int scrollY) {
        // The scroll values are not passed on; the listener reads what it needs from the WebView.
        if (onScrollListener != null && webView != null) {
            onScrollListener.onScroll(webView);
        }
    }

    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    public TextView getSearchBar() {
        return searchBar;
    }

    public View findViewById(int id) {
        // Searches only this fragment's layout, and returns null before the view exists.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void setToolbarBgColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void setToolbarTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setFrontPage(boolean frontPage) {
        this.frontPage = frontPage;
    }

    public boolean isFrontPage() {
        return frontPage;
    }

    public WebViewerParams getWebViewerParams() {
        return webViewerParams;
    }

    // ---- ViewerControl: the page's hold on the viewer's title bar, toolbar, full screen, swipe-back and screen cast ----

    @Override
    public boolean shouldFullScreen() {
        // Read from the parameters, so a page's earlier setFullScreenEnable call is reflected
        // here.
        return webViewerParams != null && webViewerParams.getFullScreenEnable() == 1;
    }

    @Override
    public boolean isScrollHidden() {
        return false;
    }

    @Override
    public void setTitleArrow(int topTitleArrowStyle) {
        if (titleView != null) {
            // Style 1 sets the title view's activated state; any other value clears it.
            titleView.setActivated(topTitleArrowStyle == 1);
        }
    }

    @Override
    public void setTitleBarVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setFullScreenEnable(int fullscreenEnable) {
        if (webViewerParams != null) {
            webViewerParams.setFullScreenEnable(fullscreenEnable);
        }
        if (getActivity() != null) {
            // With FLAG_FULLSCREEN as the mask only that flag is set or cleared; isFullScreen
            // reads the same bit back.
            getActivity().getWindow().setFlags(fullscreenEnable == 1 ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean isFullScreen() {
        return getActivity() != null
                && (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The viewer has no screen-cast view of its own; the page's flag stays in its parameters (screenCastEnable). */
    @Override
    public void onScreenCastConfig(String configData) {
    }

    @Override
    public void updateScreenCastControl(String data) {
    }

    @Override
    public void setOperationHidden(boolean hidden) {
        View operation = findViewById(R.id.btnOper);
        if (operation != null) {
            operation.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /** 0 shows the page without the client's tool bar, as the "useClientTool" parameter does. */
    @Override
    public void setClientToolType(int type) {
        if (webViewerParams != null) {
            webViewerParams.setUseClientTool(type);
        }
        // Any type other than the no-tool value shows the title bar again.
        setTitleBarVisible(type != WebViewerParams.STATE_UNUSE_CLIENT_TOOL);
    }

    @Override
    public void setTitleTextVisible(boolean visible) {
        if (titleView != null) {
            // INVISIBLE rather than GONE keeps the title's space in the bar.
            titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setToolbarTitle(String title) {
        setTitleText(title);
    }

    /** 0 keeps the menu at the top left (the page's left buttons), 1 takes it away. */
    @Override
    public void setToolbarType(int toolbarType) {
        if (webViewerParams != null) {
            webViewerParams.setToolbarType(toolbarType);
        }
        for (int id : new int[]{R.id.ivLeftOper, R.id.btnOperLeft}) {
            // Type 1 hides whichever of the two left views the layout has; type 0 does not show
            // them again once hidden.
            if (toolbarType == 1 && findViewById(id) != null) {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSwipeBackDisabled(boolean disabled) {
        swipeBackDisabled = disabled;
    }

    public boolean isSwipeBackDisabled() {
        return swipeBackDisabled;
    }

    @Override
    public void setTitleVisible(boolean visible) {
        setTitleTextVisible(visible);
    }

    /** The viewer shows no player state. */
    @Override
    public void setAudioPlaying(boolean playing) {
    }

    // ---- WebClient ----

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * The page's inputs live in the WebView, so it is what the keyboard opens for.
     */
    @Override
    public View getInputView() {
        return webView;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public WebViewerParams getCurrentPage() {
        // A new object is built, not the parameters: their title and URL are overridden by the URL
        // last loaded and the title now shown, so params URL A followed by navigation to B reports
        // B.
        WebViewerParams page = new WebViewerParams();
        if (webViewerParams != null) {
            page.setTitle(webViewerParams.getTitle());
            page.setUrl(webViewerParams.getUrl());
        }
        if (!TextUtils.isEmpty(loadedUrl)) {
            page.setUrl(loadedUrl);
        }
        if (titleView != null && !TextUtils.isEmpty(titleView.getText())) {
            page.setTitle(titleView.getText().toString());
        }
        return page;
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, String title, Map<String, String> headers) {
        if (title != null) {
            setTitleText(title);
        }
        if (webView != null && url != null) {
            // An empty map is passed in place of null headers.
            webView.loadUrl(url, headers == null ? new HashMap<String, String>() : headers);
        }
    }

    /**
     * method 1 posts postData to the URL; any other method loads it.
     */
    @Override
    public void postUrl(String url, String title, int method, String postData, Map<String, String> headers) {
        // When there is no WebView or URL, the call falls through to loadUrl, which still sets the
        // title but loads nothing.
        if (method == 1 && webView != null && url != null) {
            if (title != null) {
                setTitleText(title);
            }
            // A null body is posted as zero bytes.
            webView.postUrl(url, postData == null ? new byte[0] : postData.getBytes());
        } else {
            loadUrl(url, title, headers);
        }
    }

    @Override
    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void goBackOrForward(int steps) {
        if (webView != null && webView.canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
        }
    }

    @Override
    public void backHome() {
        if (webView == null) {
            return;
        }
        // The current index is the number of steps back to the first entry: index 3 gives -3,
        // going straight to the history's first page; at index 0 nothing happens.
        int back = -webView.copyBackForwardList().getCurrentIndex();
        if (back < 0) {
            webView.goBackOrForward(back);
        }
    }

    @Override
    public void setTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    public void showLoading(String message) {
        // The message is ignored; the same progress bar shows.
        showLoading();
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    @Override
    public void finishLoading() {
        hideLoading();
    }

    @Override
    public void cancelLoading() {
        hideLoading();
    }

    @Override
    public void showProgress(String message) {
        showLoading(message);
    }

    @Override
    public void dismissProgress() {
        hideLoading();
    }

    @Override
    public void showMessage(String message) {
        showMessage(message, false);
    }

    @Override
    public void showMessage(String message, boolean longDuration) {
        // Empty messages and a detached fragment show nothing.
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void evaluateScript(final String script) {
        if (webView == null || script == null) {
            return;
        }
        // evaluateJavascript must run on the UI thread; a call from another thread reposts itself
        // through handler and passes the null checks again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateScript(script);
                }
            });
            return;
        }
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void executeJs(String script) {
        evaluateScript(script);
    }

    @Override
    public void trigger(String event, String json) {
        // The event name is JSON-quoted so it arrives as a string literal; json goes in as is, so
        // it must already be valid JSON, and null becomes a JS null. trigger("X", "{\"a\":1}")
        // runs jsBridge.trigger("X", {"a":1}).
        evaluateScript("jsBridge.trigger(" + JSONObject.quote(event) + ", " + (json == null ? "null" : json) + ")");
    }

    @Override
    public void sendEvent(String event) {
        trigger(event, "{}");
    }

    @Override
    public void notifyProtocol(String protocolName) {
        trigger(protocolName, "{}");
    }

    @Override
    public void notifyJs(String protocolName, String json) {
        trigger(protocolName, json);
    }

    @Override
    public void sendProtocolResult(String protocolName, String json) {
        trigger(protocolName, json);
    }

    @Override
    public void sendJsResult(String protocolName, String json) {
        trigger(protocolName, json);
    }

    @Override
    public void sendResult(String protocolName, String result) {
        trigger(protocolName, result);
    }

    @Override
    public void invokeCallback(String protocolName, String json) {
        trigger(protocolName, json);
    }

    /**
     * An option is the script the page gave for a menu item, button or segment; it runs in the
     * page.
     */
    @Override
    public void handleOption(String option) {
        // An empty option does nothing; any other runs as script in the current page.
        if (!TextUtils.isEmpty(option)) {
            evaluateScript(option);
        }
    }

    @Override
    public void executeOption(String option) {
        handleOption(option);
    }

    @Override
    public void selectSegment(String option) {
        handleOption(option);
    }

    @Override
    public void setFileInputType(String type) {
        // Read by openFileChooser for the chooser's MIME type; it stays set for later choosers
        // until the page sets another.
        this.fileInputType = type;
    }

    public String getFileInputType() {
        return fileInputType;
    }

    @Override
    public ValueCallback<Uri> getFileUploadCallback() {
        return fileUploadCallback;
    }

    @Override
    public void setFileUploadCallback(ValueCallback<Uri> callback) {
        this.fileUploadCallback = callback;
    }

    @Override
    public String getCameraFilePath() {
        return cameraFilePath;
    }

    public void setCameraFilePath(String cameraFilePath) {
        this.cameraFilePath = cameraFilePath;
    }
}
