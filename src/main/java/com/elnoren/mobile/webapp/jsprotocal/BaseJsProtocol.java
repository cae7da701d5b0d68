/*
 * Base class for handlers that serve one named request from page script: the constructor reads the
 * protocol name from the class's @JsProtocol annotation, canHandle matches incoming names against
 * it, and subclasses implement handleProtocol. Replies go back to the page through trigger, which
 * runs a jsBridge.trigger call in the WebClient. Request codes registered by the launch helpers
 * are held so that dispatchResult forwards only results this handler asked for to
 * onActivityResult. The host supplies the fragment, dialog fragment, content view and params
 * through setters, and onDestroy drops the activity and WebClient.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.library.log.CLog;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ViewerControl;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseJsProtocol implements JsProtocolHandler {

	/**
	 * addKey returns FLAG_BASE + 1 (257) for an id already present, which sits above the small
	 * 1-based sizes returned for new ids.
	 */
	protected static final int FLAG_BASE = 0x100;

	protected WebViewerParams params;

	//协议名称
	protected String protocolName = "";

	protected ArrayList<String> keys = new ArrayList<String>();

	protected Activity activity;
	protected WebClient webClient;
	protected WebAppViewerFragment fragment;
	protected ViewerControl dialogFragment;
	protected View contentView;

	/**
	 * Each launchFragmentForResult or startForResult call adds its code here, and dispatchResult
	 * removes one matching entry per result, so a code added twice is served twice.
	 */
	private List<Integer> requestCodes = new ArrayList<Integer>();

	public BaseJsProtocol(Activity activity, WebClient webClient) {
		this.activity = activity;
		this.webClient = webClient;
		// The name is chosen in this order: protocolName, then name, then value, then the first
		// alias; it stays "" if all are empty, and canHandle then matches nothing.
		JsProtocol pAnnotation = getClass().getAnnotation(JsProtocol.class);
		if (pAnnotation != null) {
			protocolName = pAnnotation.protocolName();
			if (TextUtils.isEmpty(protocolName)) protocolName = !TextUtils.isEmpty(pAnnotation.name()) ? pAnnotation.name()
					: !TextUtils.isEmpty(pAnnotation.value()) ? pAnnotation.value() : pAnnotation.aliases().length > 0 ? pAnnotation.aliases()[0] : "";
		}
	}

	@Override
	public boolean canHandle(String protocolName) {
		// An empty name on either side is never a match, so an unnamed handler cannot claim an
		// empty request name.
		if (TextUtils.isEmpty(getProtocolName()) || TextUtils.isEmpty(protocolName)) {
			return false;
		}
		return getProtocolName().equals(protocolName);
	}

	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean dispatchResult(int requestcode, int resultcode, Intent data) {
		Iterator<Integer> it = requestCodes.iterator();
		while (it.hasNext()) {
			if (it.next() == requestcode) {
				it.remove();
				onActivityResult(requestcode, resultcode, data);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// After this, trigger does nothing because webClient is null, and helpers that use
		// activity, such as hideKeyboard, must not be called.
		activity = null;
		webClient = null;
	}

	public String getProtocolName() {
		return protocolName;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setContentView(View view) {
		this.contentView = view;
	}

	public void setParams(WebViewerParams params) {
		this.params = params;
	}

	public void triggerEvent(String json) {
		trigger(getProtocolName(), json);
	}

	public void trigger(String event, String json) {
		// The json argument is pasted into the script as a raw expression and the event name sits
		// between single quotes unescaped, so json must already be a valid script literal, e.g.
		// "{\"status\":2}".
		String script = String.format("jsBridge.trigger('%s', %s)", event, json);
		if (webClient != null) {
			CLog.debug(event);
			webClient.evaluateScript(script);
		}
	}

	/**
	 * Returns the 1-based position of a new id: with keys [a], addKey("b") gives 2 and addKey("a")
	 * gives 257.
	 */
	public int addKey(String id) {
		for (String key : keys) {
			if (id.equals(key)) {
				return FLAG_BASE + 1;
			}
		}
		keys.add(id);
		return keys.size();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public abstract void handleProtocol(String json);

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void setDialogFragment(ViewerControl dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a view has focus, since the window token comes from that
		// view.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	protected void launchFragment(Intent intent) {
		ActivityLauncher.launchFragment(activity, intent);
	}

	protected void launchFragmentForResult(Intent intent, int requestCode) {
		if (intent != null) {
			requestCodes.add(requestCode);
			ActivityLauncher.launchFragmentForResult(activity, intent, requestCode);
		}
	}

	protected void startForResult(Intent data, int requestCode) {
		if (data != null) {
			requestCodes.add(requestCode);
			// Launches through getFragment(), so setFragment must have been called first.
			getFragment().startActivityForResult(data, requestCode);
		}
	}

	public WebAppViewerFragment getFragment() {
		return fragment;
	}

	public void setFragment(WebAppViewerFragment fragment) {
		this.fragment = fragment;
	}

}
