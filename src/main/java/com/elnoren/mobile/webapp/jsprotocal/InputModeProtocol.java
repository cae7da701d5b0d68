/*
 * Lets page script choose how the window reacts to the soft keyboard: the inputMode field of the
 * JSON argument, trimmed and compared ignoring case, selects resize or pan mode on the hosting
 * activity's window.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 设置输入法模式
 */

@JsProtocol(protocolName = "CLIENT_ANDROID_INPUT_MODE")
public class InputModeProtocol extends BaseJsProtocol {

	public static final String ADJUST_RESIZE = "adjustResize";
	public static final String ADJUST_PAN = "adjustPan";

	public InputModeProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(String args) {
		try {
			JSONObject jsonObject = new JSONObject(args);
			// A missing field yields null and leaves the current mode. Any value other than the
			// two names is also ignored, and bad JSON is only printed.
			String mode = jsonObject.optString("inputMode", null);
			if (mode != null) {
				if (mode.trim().equalsIgnoreCase(ADJUST_RESIZE)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				} else if (mode.trim().equalsIgnoreCase(ADJUST_PAN)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
