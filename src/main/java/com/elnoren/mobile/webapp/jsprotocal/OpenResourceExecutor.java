/*
 * Opens a resource described by the JSON payload. The payload is parsed into a Resource, which
 * gets the current page URL as its referer and is then handed to ResourceOpener together with the
 * host fragment.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 打开资源
 */
@JsProtocol(value = "CLIENT_OPEN_RES")
@NBSInstrumented
public class OpenResourceExecutor extends BaseJsProtocol {
    private ResourceOpener resourceLoader;

    public OpenResourceExecutor(Activity activity, WebClient client) {
        super(activity, client);
        resourceLoader = new ResourceOpener();
    }

    @Override
    public void handleProtocol(String data) {
        // If CommonUtils.isFastClick reports true for this protocol name, the request is dropped
        // before anything is parsed.
        if (CommonUtils.isFastClick(protocolName)) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            Resource res = ResourceParser.parse(json);
            res.setReferer(webClient.getWebView().getUrl());
            resourceLoader.openResource(getFragment().getContext(), getFragment(), res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
