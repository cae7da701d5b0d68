/*
 * Posts a ForceOprationMsgEvent with code 2 and empty text on the default EventBus, for whichever
 * subscriber handles it. The payload is never read.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

// 关闭网页的响应消息弹窗关闭网页的自定义消息弹窗
@JsProtocol(protocolName = "CLIENT_DISMISS_MESSAGE")
public class DismissMessageProtocol extends BaseJsProtocol {
    public DismissMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String jsonStr) {

        ForceOprationMsgEvent event = new ForceOprationMsgEvent(2,
                "");
        EventBus.getDefault().post(event);
    }
}
