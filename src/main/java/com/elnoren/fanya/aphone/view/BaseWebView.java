package com.elnoren.fanya.aphone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

public class BaseWebView extends WebView {

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public BaseWebView(Context context) {
		super(context);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		setWebViewClient(new NBSWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here and returning true keeps navigation in this view. The URL also goes
				// through the overridden loadUrl, so the scheme rule applies to followed links.
				view.loadUrl(url);
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				android.util.Log.d("MyWebView", "url:" + url+"\nmessage:" + message);
				// The alert text is shown as a long toast, then the default alert handling still
				// runs.
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
				return super.onJsAlert(view, url, message, result);
			}
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				android.util.Log.d("MyWebView: onJsConfirm", "url:" + url+"\nmessage:" + message);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				android.util.Log.d("MyWebView: onJsPrompt", "url:" + url+"\nmessage:" + message);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
	}

	@Override
	public void loadUrl(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")
				&& !url.contains("://")
				&& !url.matches("(?is)(javascript|tel|mailto|about|file):.*")) {
			url = "http://" + url;
		}
		super.loadUrl(url);
	}
}
