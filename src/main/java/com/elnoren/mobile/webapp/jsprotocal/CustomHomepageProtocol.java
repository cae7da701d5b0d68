/*
 * Opens a fixed home page address through the app's web page launcher each time the web page asks,
 * whatever payload it sends.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.study.launcher.WebPageLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * 自定义学习中心
 */
@JsProtocol(protocolName = "CLIENT_CUSTOM_HOMEPAGE")
public class CustomHomepageProtocol extends BaseJsProtocol{
    public CustomHomepageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        // 取到URL
        String url = "https://home.portal.example/home/getHomePage?incode=app&v=1";
        // This handler has no blank check, so it runs even for a null or empty payload.
        WebPageLauncher.openWebPage(getActivity(), null, url);
    }
}
