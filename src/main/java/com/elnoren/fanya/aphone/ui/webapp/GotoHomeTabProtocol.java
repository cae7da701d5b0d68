/*
 * Handles CLIENT_GOTO_HOME_TAB by bringing MainTabActivity forward with a switchToHomeTab flag
 * set.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName="CLIENT_GOTO_HOME_TAB")
public class GotoHomeTabProtocol extends BaseJsProtocol {
	public GotoHomeTabProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(String url) {
		Intent intent = new Intent(getFragment().getContext(), MainTabActivity.class);
		intent.putExtra("switchToHomeTab", true);
		// With CLEAR_TOP, an existing MainTabActivity in the task has the activities above it
		// finished instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getFragment().startActivity(intent);
	}
}
