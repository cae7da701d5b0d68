package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.webapp.OnWebAppCloseListener;
import com.elnoren.mobile.webapp.WebViewerParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a web app: shows the page of the "webViewerParams" extra (or of the plain "url",
 * "title" and "useClientTool" extras) in a WebAppViewerFragment.
 */
public class WebAppViewerActivity extends KeyboardAwareActivity {

    public static final String EXTRA_WEB_VIEWER_PARAMS = "webViewerParams";

    protected WebAppViewerFragment viewerFragment;
    private final CloseDispatcher closeDispatcher = new CloseDispatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown instanceof WebAppViewerFragment) {
            viewerFragment = (WebAppViewerFragment) shown;
        } else {
            viewerFragment = createFragment(getViewerParams());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, viewerFragment)
                    .commit();
        }
    }

    /**
     * The page to show, from the "webViewerParams" extra or else from the plain extras.
     */
    protected WebViewerParams getViewerParams() {
        WebViewerParams params = getIntent().getParcelableExtra(EXTRA_WEB_VIEWER_PARAMS);
        if (params == null) {
            params = new WebViewerParams();
            params.setUrl(getIntent().getStringExtra("url"));
            params.setTitle(getIntent().getStringExtra("title"));
            params.setUseClientTool(getIntent().getIntExtra("useClientTool", WebViewerParams.STATE_USE_CLIENT_TOOL));
        }
        return params;
    }

    protected WebAppViewerFragment createFragment(WebViewerParams params) {
        return WebAppViewerFragment.newInstance(params);
    }

    public WebAppViewerFragment getViewerFragment() {
        return viewerFragment;
    }

    public CloseDispatcher getCloseDispatcher() {
        return closeDispatcher;
    }

    @Override
    public void onBackPressed() {
        if (viewerFragment != null && viewerFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        closeDispatcher.dispatchClose();
        super.onDestroy();
    }

    /**
     * Keeps the listeners to tell when the viewer closes; each is told once.
     */
    public static class CloseDispatcher {
        private final List<OnWebAppCloseListener> listeners = new ArrayList<OnWebAppCloseListener>();

        public void addCloseListener(OnWebAppCloseListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeCloseListener(OnWebAppCloseListener listener) {
            listeners.remove(listener);
        }

        public void dispatchClose() {
            List<OnWebAppCloseListener> copy = new ArrayList<OnWebAppCloseListener>(listeners);
            listeners.clear();
            for (OnWebAppCloseListener listener : copy) {
                listener.onClose();
            }
        }
    }
}
