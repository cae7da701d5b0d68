/*
 * Leaves the web app on CLIENT_EXIT_WEBAPP. exitWithResult sets RESULT_OK with goBack set to true
 * and finishes the hosting activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_EXIT_WEBAPP")
public class ExitWebappHandler extends BaseJsProtocol {
    public ExitWebappHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        exitWithResult();
    }

    public void exitWithResult() {
        Intent intent = new Intent();
        intent.putExtra("goBack", true);
        // The result is set before finish so that it is delivered with the activity's close.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Only forwards to the base class; this handler reads no results of its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
