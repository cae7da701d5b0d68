/*
 * Passes a message from the page into the app as a ForceOprationMsgEvent of type 1, posted on the
 * default EventBus. args is expected to be JSON with a "message" field.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出提示窗口
 *
 */
@JsProtocol(protocolName = "CLIENT_SHOW_MESSAGE")
public class ShowMessageAction extends BaseJsProtocol{

	public ShowMessageAction(Activity context, WebClient webClient) {
		super(context, webClient);
	}
	
	@Override
	public void handleProtocol(String args) {
		if (TextUtils.isEmpty(args)) {
			return;
		}
		// If args is not valid JSON, the error is logged and the event still posts with an empty
		// message. A missing field also gives "" through optString.
		String message = "";
		try {
			JSONObject obj = new JSONObject(args);
			message = obj.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ForceOprationMsgEvent event = new ForceOprationMsgEvent(1,message);
		EventBus.getDefault().post(event);
		
	}
}
