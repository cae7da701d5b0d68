/*
 * Update prompt dialog whose layout, style and view ids are looked up by name through
 * ResourceUtil. It has a message view, an OK button and a close icon. Builder-style setters return
 * the dialog for chaining, and the message setters choose centered or left alignment. A single
 * inner listener maps OK to the primary listener as BUTTON_POSITIVE and the close icon to the
 * close listener as BUTTON_NEUTRAL. A tap with no listener set does nothing, and no path here
 * dismisses the dialog.
 */
package com.elnoren.mobile.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Fields hold the views found once in initViews and the listeners stored by the builder calls,
 * which the click handler reads at tap time.
 */
public class UpdateVersionDialog extends Dialog {
    private Context context;
    private DialogInterface.OnClickListener closeListener;
    private DialogInterface.OnClickListener primaryListener;
    private DialogInterface.OnClickListener secondaryListener;
    private TextView messageView;
    private Button okButton;
    private ImageView closeButton;

    /**
     * This constructor keeps the default dialog theme; only the other one applies the named style.
     * Both inflate the views, so setters can be chained right after construction.
     */
    public UpdateVersionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public UpdateVersionDialog(Context context) {
        // The style named customer_dialog is resolved at runtime and passed as the dialog theme.
        super(context, ResourceUtil.getId(context, "style", "customer_dialog"));
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The content view must be set before the findViewById calls below, since they search the
        // inflated layout.
        super.setContentView(ResourceUtil.getId(context, "layout", "updateversion_dialog2"));
        okButton = (Button) findViewById(ResourceUtil.getId(context, "id", "btnOk"));
        closeButton = (ImageView) findViewById(ResourceUtil.getId(context, "id", "ivClose"));
        messageView = (TextView) findViewById(ResourceUtil.getId(context, "id", "tvMessage"));
        ButtonClickListener listener = new ButtonClickListener();
        okButton.setOnClickListener(listener);
        closeButton.setOnClickListener(listener);
    }

    @NBSInstrumented
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v.equals(okButton)) {
                if (primaryListener != null) {
                    primaryListener.onClick(UpdateVersionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v.equals(closeButton)) {
                if (closeListener != null) {
                    // The close icon reports BUTTON_NEUTRAL to its listener, even when that
                    // listener came from setNegativeButton.
                    closeListener.onClick(UpdateVersionDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }
    public UpdateVersionDialog setCenterMessage(String message) {
        // Gravity is set on every call, so the last message setter decides the alignment, centered
        // here.
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(message);
        return this;
    }

    public UpdateVersionDialog setCenterMessage(int messageResId) {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(messageResId);
        return this;
    }

    public UpdateVersionDialog setLeftMessage(String message) {
        // Left-aligned variants suit longer multi-line text such as release notes; the String,
        // SpannableString and resource overloads differ only in the setText they call.
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(message);
        return this;
    }

    public UpdateVersionDialog setLeftMessage(SpannableString message) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(message);
        return this;
    }

    public UpdateVersionDialog setLeftMessage(int messageResId) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(messageResId);
        return this;
    }


    /**
     * 设置主要按钮
     */
    public UpdateVersionDialog setPrimaryButton(String text, DialogInterface.OnClickListener listener) {
        return bindPrimaryButton(text, 0, listener);
    }

    public UpdateVersionDialog setPrimaryButton(int textResId, DialogInterface.OnClickListener listener) {
        return bindPrimaryButton(null, textResId, listener);
    }

    private UpdateVersionDialog bindPrimaryButton(String text, int textResId, DialogInterface.OnClickListener listener) {
        // Setting a primary button makes OK visible and stores its listener; a later call replaces
        // the earlier listener.
        okButton.setVisibility(View.VISIBLE);
        this.primaryListener = listener;
        return this;
    }
    /**
     * 设置次要按钮
     */
    public UpdateVersionDialog setSecondaryButton(String text, DialogInterface.OnClickListener listener) {
        return bindSecondaryButton(text, 0, listener);
    }

    public UpdateVersionDialog setSecondaryButton(int textResId, DialogInterface.OnClickListener listener) {
        return bindSecondaryButton(null, textResId, listener);
    }

    private UpdateVersionDialog bindSecondaryButton(String text, int textResId, DialogInterface.OnClickListener listener) {
        this.secondaryListener = listener;
        return this;
    }

    /**
     * 设置关闭按钮
     */
    public UpdateVersionDialog setCloseButton(String text, DialogInterface.OnClickListener listener) {
        return bindCloseButton(text, 0, listener);
    }

    public UpdateVersionDialog setCloseButton(int textResId, DialogInterface.OnClickListener listener) {
        return bindCloseButton(null, textResId, listener);
    }

    private UpdateVersionDialog bindCloseButton(String text, int textResId, DialogInterface.OnClickListener listener) {
        // The stored listener is read only when the close icon is tapped; passing null leaves the
        // icon without an action.
        this.closeListener = listener;
        return this;
    }

    public UpdateVersionDialog setTitleText(int titleResId) {
        return this;
    }

    public UpdateVersionDialog setTitleText(String title) {
        return this;
    }

    // The names UpdateChecker calls: the message, OK (positive), cancel (negative, the close
    // icon) and ignore (neutral, kept with the secondary button). A forced update sets no
    // negative button, so the close icon then does nothing.
    public UpdateVersionDialog setContentText(String message) {
        // The content and message setters both forward to the left-aligned setters.
        return setLeftMessage(message);
    }

    public UpdateVersionDialog setMessageText(SpannableString message) {
        return setLeftMessage(message);
    }

    public UpdateVersionDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // The positive, negative and neutral setters map onto the primary, close and secondary
        // setters.
        return setPrimaryButton(text, listener);
    }

    public UpdateVersionDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return setCloseButton(text, listener);
    }

    public UpdateVersionDialog setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        return setSecondaryButton(text, listener);
    }

}
