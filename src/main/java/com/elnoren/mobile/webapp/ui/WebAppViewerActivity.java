package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.webapp.OnWebAppCloseListener;
import com.elnoren.mobile.webapp.WebViewerParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a web app: shows the page of the "webViewerParams" extra (or of the plain "url",
 * "title" and "useClientTool" extras) in a WebAppViewerFragment.
 */
public class WebAppViewerActivity extends SwipeBackActivity {

    public static final String EXTRA_WEB_VIEWER_PARAMS = "webViewerParams";

    protected WebAppViewerFragment viewerFragment;
    private final CloseDispatcher closeDispatcher = new CloseDispatcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_back_fragment_container);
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

    /** A swipe from the edge closes the viewer unless its page turned that off (CLIENT_SWIPE_EXIT). */
    @Override
    public boolean canSwipeBack() {
        return viewerFragment != null && !viewerFragment.isSwipeBackDisabled();
    }

    /** Results of screens a protocol started from this activity go back to the page's protocols. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && viewerFragment != null) { // fragment-coded ones reach it through super
            viewerFragment.onActivityResult(requestCode, resultCode, data);
        }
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
