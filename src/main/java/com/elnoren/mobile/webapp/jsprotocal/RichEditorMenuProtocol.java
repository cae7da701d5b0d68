/*
 * Forwards a web editor menu request by posting a ContextAndText event, holding the activity and
 * the raw action string, on the default EventBus for whichever subscriber handles it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.libhtmleditor.event.ContextAndText;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

@JsProtocol(protocolName = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class RichEditorMenuProtocol extends BaseJsProtocol {
    public RichEditorMenuProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        EventBus.getDefault().post(new ContextAndText(activity, action));
    }
}
