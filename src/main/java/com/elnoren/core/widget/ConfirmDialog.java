/*
 * Builds its whole view tree in code in the constructor and keeps the child views in final fields,
 * so every setter only changes text and visibility on them. Most setters return this for chaining.
 * The resource-id and renamed variants end in setTitleText, setMessage, setPositiveButton or
 * setNegativeButton. bindButton gives each button one click handler that reports the button code
 * to the caller's listener and then, while autoDismiss holds, dismisses the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: a title, a message (or, when no message is set, a one-line input), an optional
 * custom view, and a negative and a positive button. A button click calls its listener with
 * BUTTON_NEGATIVE/BUTTON_POSITIVE and then dismisses the dialog, unless setAutoDismiss(false) was
 * called. A title or button left unset stays hidden.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputView;
    private final Button negativeButton;
    private final Button positiveButton;
    private final LinearLayout customContainer;
    /**
     * Read at click time, not at bind time, so setAutoDismiss also takes effect for buttons
     * already bound.
     */
    private boolean autoDismiss = true;

    public ConfirmDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 44 px at density 2.75 (44.0 + 0.5 truncated to 44); the bottom
        // padding gets half, 22.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        // Visible from the start, so a dialog with no message shows the input field; setMessage
        // and setCustomView hide it.
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Holds at most the one view given to setCustomView, which clears it first.
        customContainer = new LinearLayout(context);
        customContainer.setOrientation(LinearLayout.VERTICAL);
        root.addView(customContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Buttons sit at the end edge, negative then positive, and stay gone until text is bound
        // to them.
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Rounds to the nearest pixel the same way DensityUtil.dp2px does.
     */
    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Overrides Dialog.setTitle so titles set through the Dialog API land in the custom title
     * view.
     */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    /** A text title that chains, as the other setters do. */
    public ConfirmDialog setTitle(String title) {
        // A String argument picks this overload over setTitle(CharSequence), so callers get the
        // dialog back for chaining.
        return setTitleText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        // An empty or null title hides the view again, so a title can be cleared.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitleRes(int titleId) {
        return setTitleText(getContext().getString(titleId));
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Message and input exclude each other: a non-empty message hides the input, and an empty
        // or null one shows it again, even after setCustomView hid it.
        inputView.setVisibility(TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setMessage(int messageId) {
        // Resolves the id to text and takes the CharSequence path, so an empty resource string
        // shows the input the same way.
        return setMessage(getContext().getString(messageId));
    }

    public ConfirmDialog setMessageRes(int messageId) {
        return setMessage(messageId);
    }

    public ConfirmDialog setMessageResId(int messageId) {
        return setMessage(messageId);
    }

    public ConfirmDialog setMessageText(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog setDialogMessage(CharSequence message) {
        return setMessage(message);
    }

    public ConfirmDialog setDialogMessage(int messageId) {
        return setMessage(messageId);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /** Shows the view below the message, in place of the input. */
    public void setCustomView(View view) {
        // Replaces any earlier custom view; the view must not already have a parent, or addView
        // throws.
        inputView.setVisibility(View.GONE);
        customContainer.removeAllViews();
        customContainer.addView(view);
    }

    public ConfirmDialog setInputText(CharSequence text) {
        inputView.setText(text);
        // Moves the cursor to the end of the new text; this step is skipped for null.
        if (text != null) {
            inputView.setSelection(inputView.getText().length());
        }
        return this;
    }

    public String getInputText() {
        // Returns what is in the field even when it is hidden because a message or custom view is
        // shown.
        return inputView.getText().toString();
    }

    public EditText getInputView() {
        return inputView;
    }

    public EditText getEditText() {
        return inputView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Calling it again rebinds the same button with new text and listener, replacing the old
        // click handler.
        bindButton(positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(textId), listener);
    }

    public ConfirmDialog setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public ConfirmDialog setPositiveButtonResId(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public ConfirmDialog setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(textId, listener);
    }

    public ConfirmDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(textId), listener);
    }

    public ConfirmDialog setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    public ConfirmDialog setNegativeButtonResId(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    public ConfirmDialog setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public ConfirmDialog setCancelButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(textId, listener);
    }

    private void bindButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                            final int which) {
        // Binding always shows the button, even with empty text; a button stays hidden only if it
        // is never bound.
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then just dismisses when autoDismiss is
                // on.
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
                // With autoDismiss off the dialog stays open, so the listener must dismiss it
                // itself, e.g. after checking the input.
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
    }
}
