/*
 * Returns the web editor's content to the calling screen. The raw action string goes into the
 * result Intent under the extra key Vaule with RESULT_OK, and then the activity finishes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class RichEditorDoneProtocol extends BaseJsProtocol {

    public RichEditorDoneProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        Intent intent = new Intent();
        intent.putExtra("Vaule", action);
        activity.setResult(activity.RESULT_OK, intent);
        activity.finish();
    }
}
