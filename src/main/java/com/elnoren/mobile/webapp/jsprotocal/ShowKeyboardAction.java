/*
 * Opens the soft keyboard on the web client's input view when the page asks. It does nothing once
 * the activity is finishing, and it requests input with SHOW_IMPLICIT.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;

@JsProtocol(protocolName = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboardAction extends BaseJsProtocol {
	public ShowKeyboardAction(Activity context, WebClient webClient) {
        super(context, webClient);
    }

	@Override
	public void handleProtocol(String args) {
		if (!ActivityUtils.isActivityFinishing(getActivity())) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View noteInputView = webClient.getInputView();
			// The view is made focusable before input is requested on it.
			noteInputView.setFocusable(true);
			imm.showSoftInput(noteInputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
}
