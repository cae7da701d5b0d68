package com.elnoren.mobile.webapp.ui;

import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * The viewer for pages that draw their own chrome (useClientTool 2): the page shows in a
 * WebAppHomeFragment.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {

    @Override
    protected WebAppViewerFragment createFragment(WebViewerParams params) {
        return WebAppHomeFragment.newInstance3(params);
    }
}
