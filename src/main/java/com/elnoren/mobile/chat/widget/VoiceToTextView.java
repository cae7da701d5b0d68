/*
 * Holds the three parts of the speech-to-text panel: a progress bar, the converted text and a
 * completion label.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;

public class VoiceToTextView extends LinearLayout {
    /**
     * These are public so the voice message view can toggle them directly; they stay null until
     * onFinishInflate runs, so the view must be inflated from a layout.
     */
    public CircleProgressBar progressBar;
    public TextView toTextView;
    public TextView completeView;

    public VoiceToTextView(Context context) {
        this(context, null);
    }

    public VoiceToTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        progressBar = (CircleProgressBar) findViewById(R.id.pbToText);
        toTextView = (TextView) findViewById(R.id.tvToText);
        completeView = (TextView) findViewById(R.id.tvConvertComplete);
    }
}
