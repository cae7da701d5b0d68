package com.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Shows a spinner while something loads, and after a failed load a message in its place.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView messageView;
    private boolean loading;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void loadBegin() {
        loading = true;
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    /**
     * Ends the load: a success hides the view; a failure shows message, or a default failure text
     * when message is empty.
     */
    public void loadEnd(boolean success, String message) {
        loading = false;
        progressBar.setVisibility(GONE);
        if (success) {
            messageView.setVisibility(GONE);
            setVisibility(GONE);
        } else {
            messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.fwidget_load_failed) : message);
            messageView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    public boolean isLoading() {
        return loading;
    }
}
