/*
 * Contract for page protocol handlers: canHandle matches a protocol name, handleProtocol takes its
 * parameters, and the other two methods relay activity results and teardown.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;

public interface JsProtocolHandler {

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	public void handleProtocol(String params);

	boolean canHandle(String protocol);
}
