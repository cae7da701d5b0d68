/*
 * Tells the page through the CLIENT_CAN_PAY reply that the client can pay.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.AppConfig;
import com.gartetor.ui.WebClient;

/**
 * 告知网页客户端是否可以支付
 *
 */
@JsProtocol(name = "CLIENT_CAN_PAY")
public class CanPayProtocol extends BaseJsProtocol {
    public CanPayProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.protocolName = "CLIENT_CAN_PAY";
    }

    @Override
    public void handleProtocol(String data) {
        // Replies "1" only when payment is enabled in the config and a web client exists.
        // Otherwise no reply is sent at all.
        if (AppConfig.PAY_ENABLED && webClient != null) {
            webClient.sendResult(protocolName, "1");
        }
    }
}
