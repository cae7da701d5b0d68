package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * A web-app page that draws its own chrome (useClientTool 2), so its layout has no title bar.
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
    protected int getLayoutId() {
        return R.layout.fragment_webapp_home;
    }
}
