/*
 * Handles CLIENT_VR_COMPONENT by forwarding the raw parameter string, unparsed, to VrActivity
 * along with the current page's title, both inside an "args" bundle. Empty parameters are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(protocolName = "CLIENT_VR_COMPONENT")
public class VrProtocol extends BaseJsProtocol {

    public VrProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        openVr(param);
    }
    // 打开VR模块
    private void openVr(String param) {
        Intent intent = new Intent(activity, VrActivity.class);
        Bundle args = new Bundle();
        args.putString("vrParam", param);
        // Requires the web client to have a current page; unlike the other handlers, no try block
        // catches a failure here.
        args.putString("title", webClient.getCurrentPage().getTitle());
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }
}
