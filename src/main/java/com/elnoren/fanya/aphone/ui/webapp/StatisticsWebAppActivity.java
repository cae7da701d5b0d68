package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

/**
 * A statistics web page: the "url" extra under the "title" extra, like WebAppActivity but with
 * its own page clients and no customer service button.
 */
public class StatisticsWebAppActivity extends WebAppActivity {

    @Override
    protected boolean showsServiceButton(String title) {
        return false;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new StatisticsWebAppActivityClosure(this);
    }

    @Override
    protected WebChromeClient createChromeClient() {
        return new StatisticsWebAppActivityClosure2(this);
    }
}
