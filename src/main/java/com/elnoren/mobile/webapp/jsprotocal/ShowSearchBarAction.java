/*
 * Shows or hides the fragment's search bar as the page asks. A "show" value of 0 hides the bar and
 * removes its click handler. Any other value shows it with a background color and makes a tap open
 * the search URL in WebAppCommonViewer. Nothing happens unless there is a fragment that is not
 * finishing and has a search bar.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

/**
 * 显示搜索栏
 */
@JsProtocol(protocolName = "CLIENT_SHOW_SEARCH_BAR")
public class ShowSearchBarAction extends BaseJsProtocol {

    public ShowSearchBarAction(Activity context, WebClient webClient) {
        super(context, webClient);
    }

    @Override
    public void handleProtocol(String args) {
        if (StringUtils.isEmpty(args)) {
            return;
        }
        WebAppViewerFragment fragment = getFragment();
        if (fragment == null || fragment.isFinishing() || fragment.getSearchBar() == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(args);
            // A missing "show" reads as 0, so the bar is hidden.
            if (object.optInt("show") == 0) {
                fragment.getSearchBar().setVisibility(View.GONE);
                fragment.getSearchBar().setOnClickListener(null);
            } else {
                int defaultBg = getFragment().getResources().getColor(R.color.home_toolbar);
                String colorStr = object.optString("backgroundColor");
                // The color is hex text with an optional "0x" prefix, and alpha is forced opaque.
                // For example, "0x3399ff" becomes "3399FF", then 0x3399FF | 0xFF000000 =
                // 0xFF3399FF. An empty value uses home_toolbar. Text that is not hex throws before
                // the bar changes, and the exception is logged below.
                int backgroundColor = !StringUtils.isEmpty(colorStr) ?
                        Integer.parseInt(colorStr.replace("0x", "").trim().toUpperCase(), 16) | 0xFF000000 : defaultBg;
                fragment.getSearchBar().setBackgroundColor(backgroundColor);
                fragment.getSearchBar().setHint("找资料");
                fragment.getSearchBar().setVisibility(View.VISIBLE);
                fragment.getSearchBar().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds fresh params and starts a new viewer.
                        WebViewerParams stParams = new WebViewerParams();
                        stParams.setUrl(ApiUrls.searchBoxUrl());
                        stParams.setUseClientTool(1);
                        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", stParams);
                        getActivity().startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
