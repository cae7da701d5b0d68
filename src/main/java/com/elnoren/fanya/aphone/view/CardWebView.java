package com.elnoren.fanya.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.DateUtils;
import com.android.common.utils.EditorNativeObject;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.ui.chapter.CardJsBridge;
import com.elnoren.fanya.common.AppConfig;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.mobile.R;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.json.JSONObject;

public class CardWebView extends WebView {
	/**
	 * URLs with this prefix are always consumed. Those containing NotificationReady make the page
	 * call jsBridge.setDevice('android').
	 */
	public static final String JS_BRIDGE_PREFIX = "jsbridge://";
	public static final String NOTIFICATION_READY = "NotificationReady";
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";
	/**
	 * Created on the constructing thread. The chapter API callback is posted here before touching
	 * the UI.
	 */
	private Handler handler = new Handler();
	private String baseUrl;
	/**
	 * Template after the loadHtml replacements. Its {javascript} placeholder is filled in
	 * showContent.
	 */
	private String html;
	/**
	 * Shown when a page starts and hidden when it finishes.
	 */
	protected View loadingView;

	public interface LoadingListener {
		void onload(boolean growup);
	};

	private String control;

	private String clazzId;
	private String courseId;
	private String knowledgeId;
	private Card card;
	private int mirror;
	private String comeFrom;
	private Context context;

	public CardWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundColor(0x00000000);
		prepareView(this);
		setDownloadListener(new DownloadStarter());
		setWebViewClient(new NBSWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!StringUtils.isEmpty(url)) {
					// "nativeapi:onload" notifies the loading listener with false. Any other
					// payload is URL-decoded as UTF-8 and played through the player; for example
					// "nativeapi:a%2Fb" plays "a/b". With no listener set, "onload" itself goes to
					// playMedia.
					if (url != null && url.startsWith("nativeapi:")) {
						String docData = url.replace("nativeapi:", "");
						if ("onload".equals(docData) && loadingListener != null) {
							loadingListener.onload(false);
						} else {
							try {
								String content = URLDecoder.decode(docData,
										"utf-8");
								playMedia(content, comeFrom);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}

					if (url != null && url.startsWith(JS_BRIDGE_PREFIX)) {
						if (url.contains(NOTIFICATION_READY)) {
							view.loadUrl("javascript:jsBridge.setDevice('android')");
						}
						return true;
					}

					// Other URLs return false, so the WebView loads them itself. An empty URL is
					// consumed by the return true below.
					return false;
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.d(url);
				super.onPageStarted(view, url, favicon);
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				android.util.Log.d("MyWebView", "url:" + url + "\nmessage:"
						+ message);
				return super.onJsAlert(view, url, message, result);
			}
		});
		WebSettings settings = this.getSettings();
		// 使用js
		settings.setJavaScriptEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(true);
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setBlockNetworkImage(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSaveFormData(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		// WebClient.USER_AGENT is appended to the default agent string.
		settings.setUserAgentString(settings.getUserAgentString()
				+ WebClient.USER_AGENT);
		/** 支持HTTP和HTTPS混合模式加载 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setAllowFileAccess(true);
		// Created in the constructor because every setter below writes into it.
		player = new CardJsBridge(context);
	}

	public CardJsBridge player;

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		invalidate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private LoadingListener loadingListener;

	/**
	 * Stores baseUrl, then fills the template's {domain}, {content} and {date} placeholders. If
	 * the template could not be read, readRawResource returns "" and the replacements keep it
	 * empty. In that case the loading view is hidden and nothing loads.
	 */
	public void loadHtml(String content, String baseUrl, View loadingView) {
		this.baseUrl = baseUrl;
		html = readRawResource(R.raw.template);
		html = html.replace("{domain}", UrlConfig.DOMAIN);
		html = html.replace("{content}", content);
		String ctime = DateUtils.getDateTimeByDay(System.currentTimeMillis());
		html = html.replace("{date}", ctime);
		if (TextUtils.isEmpty(html)) {
			LogUtils.e("html is empty");
			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
			}
			return;
		} else {
			this.loadingView = loadingView;
			// The player is injected before the content task starts, so the page can reach it once
			// loaded.
			EditorNativeObject.inject(this).on(player);
			new ContentLoadTask().execute(new Void[0]);
		}
	}

	public static void prepareView(View view) {
	}

	/**
	 * Injects the player, then loads the cards URL built from the three ids, the action, a fixed
	 * 1, and control.
	 */
	public void loadChapterPage(int action) {
		EditorNativeObject.inject(this).on(player);
		String url;
		if (AppConfig.isDebug) {
			url = FanyaUrls.knowledgeCardsUrl(clazzId, courseId, knowledgeId,
					action, 1, control);
		} else {
			url = FanyaUrls.knowledgeCardsUrl(clazzId, courseId, knowledgeId,
					action, 1, control);
		}
		loadUrl(url);
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
		player.docUrl = comeFrom;
	}

	public void setClazzId(String clazzId) {
		this.clazzId = clazzId;
		player.clazzId = clazzId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
		player.courseId = courseId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
		player.knowledgeId = knowledgeId;
	}

	/**
	 * card must be non-null. Its id becomes the player's docTitle, and the title falls back to
	 * knowledgeTitile when empty.
	 */
	public void setCard(Card card) {
		this.card = card;
		player.docTitle = card.id;
		player.title = card.title;
		if(TextUtils.isEmpty(player.title)){
			player.title =card.knowledgeTitile;
		}
	}

	public void setIsMirror(int isMirror) {
		this.mirror = isMirror;
		player.isMirror = mirror;
	}

	/**
	 * doInBackground fetches chapter content using the ids and card.id. onPostExecute passes the
	 * raw text to showContent.
	 */
	private class ContentLoadTask extends AsyncLoader {
		@Override
		protected Object doInBackground(Object[] params) {
			return loadContent((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showContent((Result) result);
		}

		protected Result loadContent(Void... params) {
			Result result = new Result();
			result.setRawData(ChapterRemoteApi.fetchChapterContent(getContext(),
					clazzId, courseId, knowledgeId, card.id, control,
					jsCallback));
			return result;
		}

		/**
		 * The result may arrive off the main thread, so it is posted to handler. It is then
		 * skipped if the context has been destroyed.
		 */
		ChapterRemoteApi.ApiCallback jsCallback = new ChapterRemoteApi.ApiCallback() {
			@Override
			public void onResult(final JSONObject jsonObject,
					final boolean success) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ActivityUtils.isDestroyed(context)) {
							return;
						}
						VerifyCodeHelper.handleVerifyResult(context, jsonObject,
								success);
					}
				});
			}
		};

		/**
		 * Does nothing for a null result or a finishing activity. Null content becomes "". Loading
		 * needs baseUrl and html, both set by loadHtml, and any exception from loadDataWithBaseURL
		 * is swallowed.
		 */
		protected void showContent(Result result) {
			if (result != null
					&& getContext() != null
					&& (!(getContext() instanceof Activity) || !((Activity) getContext())
							.isFinishing())) {
				String data = result.getRawData();
				if (data == null) {
					data = "";
				}
				if (baseUrl != null && html != null) {
					html = html.replace("{javascript}", data);
					try {
						loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8",
								null);
					} catch (Exception e) {
					}
				}
			}
		}

		@Override
		protected boolean onPreExecute() {
			return true;
		}
	}

	public void playMedia(String url, String comeFrom) {
		player.play(url, this, comeFrom);
	}

	/**
	 * Joins the lines without separators, since readLine drops line endings. Returns "" on any
	 * read error, and the reader is closed in finally.
	 */
	public String readRawResource(int resource) {
		String text = "";
		BufferedReader br = null;
		try {
			InputStreamReader isr = new InputStreamReader(getResources()
					.openRawResource(resource));
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				text += line;
			}
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
			text = "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return text;
	}

	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public LoadingListener getLoadingListener() {
		return loadingListener;
	}

	public String getClazzId() {
		return clazzId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getKnowledgeId() {
		return knowledgeId;
	}

	/**
	 * Hands each download URL to whichever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets
	 * the intent start from a context that is not an Activity.
	 */
	private class DownloadStarter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

}
