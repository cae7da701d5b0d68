/*
 * A dialog built in code: a spinner beside a message in a padded horizontal row. A tap outside it
 * does not close it.
 */
package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a spinner and a message, shown while something is being opened.
 */
public class LoadingDialog extends Dialog {

    /**
     * The message view is the only view kept, so both setMessage overloads write into it.
     */
    private final TextView messageView;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 is scaled by the screen density, so the padding is 16dp in pixels.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // Only outside taps are blocked here; the dialog's cancelable flag is left as it is.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
