/*
 * Turns a CLIENT_OPEN_RES JSON payload into a Resource through ResourceParser, stamps it with the
 * web view's current URL as referer, and hands it to ResourceOpener together with the activity and
 * hosting fragment.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@NBSInstrumented
public class OpenResHandler extends BaseJsBridge {

    /**
     * One opener per handler, reused for every message.
     */
    private ResourceOpener resourceOpener = new ResourceOpener();
    private WebView webView2;

    public OpenResHandler(Fragment fragment, WebView v) {
        super(fragment, v);
        webView2 = v;
        handlerName = "CLIENT_OPEN_RES";
    }

    @Override
    public void onMessage(String data) {
        // Rapid repeat messages under this handler name are dropped by the fast-click check before
        // any parsing.
        if (CommonUtils.isFastClick(handlerName)) return;
        try {
            Resource res = ResourceParser.parse(NBSJSONObjectInstrumentation.init(data));
            res.setReferer(webView2.getUrl());
            resourceOpener.openResource(getActivity(), fragment, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
