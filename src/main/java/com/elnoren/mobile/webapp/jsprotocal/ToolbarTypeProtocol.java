/*
 * Applies a toolbar style number sent by the web page to the dialog fragment. An empty payload is
 * ignored. A missing "toolbarType" gives -1, which means no change. Parse errors are printed and
 * ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 设置不同的导航栏样式
 */
@JsProtocol(protocolName = "CLIENT_TOOLBAR_TYPE")
@NBSInstrumented
public class ToolbarTypeProtocol extends BaseJsProtocol {

    public ToolbarTypeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            int toolbarType = json.optInt("toolbarType", -1);
            if (toolbarType != -1) {
                // The value is applied only while dialogFragment exists and is added; otherwise
                // the request is dropped, not kept for later.
                if (dialogFragment != null && dialogFragment.isAdded()) {
                    dialogFragment.setToolbarType(toolbarType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
