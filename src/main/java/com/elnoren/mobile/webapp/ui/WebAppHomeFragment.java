package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * A web-app page that draws its own chrome (useClientTool 2), so the viewer's title bar stays hidden.
 */
public class WebAppHomeFragment extends WebAppViewerFragment {

    public static WebAppHomeFragment newInstance3(WebViewerParams params) {
        WebAppHomeFragment fragment = new WebAppHomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }
}
