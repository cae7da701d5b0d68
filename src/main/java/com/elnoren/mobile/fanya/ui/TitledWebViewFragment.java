/*
 * Web app fragment that shows its page in a layout with a title bar and, on back, finishes its
 * host activity with an OK result.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppHomeFragment;

/**
 * TitledWebViewFragment.java
 * 带TitleBar
 */
public class TitledWebViewFragment extends WebAppHomeFragment {

	public static TitledWebViewFragment newInstance(WebViewerParams params) {
		TitledWebViewFragment fragment = new TitledWebViewFragment();
		Bundle args = new Bundle();
		args.putParcelable("webViewerParams", params);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onBackPressed() {
		getActivity().setResult(Activity.RESULT_OK, new Intent());
		getActivity().finish();
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.titled_webview_fanya;
	}
}
