/*
 * Handles the CLIENT_ABANDON_FLAG protocol from web content by closing the hosting activity, first
 * setting RESULT_OK when the JSON payload's abandonFlag is 1. Nothing happens when the activity is
 * already finished or is a MainTabActivity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

@JsProtocol(protocolName = "CLIENT_ABANDON_FLAG")
@NBSInstrumented
public class AbandonFlagJsProtocalExecutor extends BaseJsProtocol {

	public AbandonFlagJsProtocalExecutor(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(String param) {
		finishIfAbandonedByWeb(param);
	}

    public void finishIfAbandonedByWeb(String str) {
        // The MainTabActivity check means this protocol never closes the main tab screen.
        if (ActivityUtils.isFinished(activity) || (activity instanceof MainTabActivity)) {
            return;
        }
        // Parse errors are only printed, and the finally block still calls finish, so a malformed
        // payload closes the activity without setting any result.
        try {
            // The flag is read from the "abandonFlag" key.
            // Empty input counts as 0.
            if ((com.gartetor.util.StringUtils.isEmpty(str) ? 0 : NBSJSONObjectInstrumentation.init(str).optInt("abandonFlag", 0)) == 1) {
                activity.setResult(Activity.RESULT_OK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.finish();
        }
    }
}
