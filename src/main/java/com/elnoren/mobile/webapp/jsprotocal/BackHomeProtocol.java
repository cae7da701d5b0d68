/*
 * Returns from the web page to the home screen in one of two ways, chosen by the isNewWebPage
 * extra of the hosting activity's Intent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * 返回首页
 */
@JsProtocol(protocolName = "CLIENT_BACK_HOME")
public class BackHomeProtocol extends BaseJsProtocol {

	public BackHomeProtocol(Activity activity2, WebClient webClient) {
		super(activity2, webClient);
	}

	@Override
	public void handleProtocol(String args) {
		goBack();
	}
	
	public void goBack() {
        // 判断是否采用新版UI
		Intent intent = getActivity().getIntent();
		boolean isNewUi = intent != null ? intent.getBooleanExtra("isNewWebPage", false) : false;
		// The result carries this protocol's name under "protocalName". onActivityResult below
		// calls goBack again when a result names a protocol this one can handle, so each receiving
		// page passes the return on.
		if (isNewUi) {// 新版UI样式，利用intent传递值回调到主界面
			Intent intent1 = new Intent();
			intent1.putExtra("protocalName", getProtocolName());
			getActivity().setResult(Activity.RESULT_OK, intent1);
			getActivity().finish();
		}
		else {// 旧版UI样式
			webClient.backHome();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && canHandle(data.getStringExtra("protocalName"))) {
			goBack();
		}
	}
}
