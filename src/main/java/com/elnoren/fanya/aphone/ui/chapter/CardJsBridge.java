package com.elnoren.fanya.aphone.ui.chapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The native object a chapter card's page reaches as window.EditorNativeObject (CardWebView binds
 * it): it knows which card it serves (course, class, chapter, card id and title, the page it came
 * from, whether the course is a mirror) and plays the card's media the page hands over.
 */
public class CardJsBridge {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;

    public String docUrl;
    public String clazzId;
    public String courseId;
    public String knowledgeId;
    public String docTitle;
    public String title;
    public int isMirror;

    public CardJsBridge(Context context) {
        this.context = context;
    }

    /**
     * Called by the card's page with the media's address.
     */
    @JavascriptInterface
    public void play(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                play(url, webView, docUrl);
            }
        });
    }

    /**
     * Opens the media at url in a player; comeFrom is the page the card was opened from.
     */
    public void play(String url, WebView view, String comeFrom) {
        this.webView = view;
        if (comeFrom != null) {
            this.docUrl = comeFrom;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.putExtra(Intent.EXTRA_TITLE, TextUtils.isEmpty(title) ? docTitle : title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No player on this device.
        }
    }
}
