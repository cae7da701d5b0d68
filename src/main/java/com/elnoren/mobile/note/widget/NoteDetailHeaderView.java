/*
 * Inflates header_news_detail into this FrameLayout and exposes its wv_content WebView so that
 * callers can load detail content into the header.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;

public class NoteDetailHeaderView extends FrameLayout {
    private WebView webView;

    public NoteDetailHeaderView(Context context) {
        this(context, null);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.header_news_detail, this);
        webView = (WebView) findViewById(R.id.wv_content);
    }

    /**
     * Returns the WebView looked up once during construction, the same instance on every call.
     */
    public WebView getmWvContent() {
        return webView;
    }
}
