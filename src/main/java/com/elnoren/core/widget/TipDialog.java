/*
 * Adds chaining setters that return TipDialog rather than ConfirmDialog, so a chain can keep
 * calling TipDialog methods; each one forwards to the ConfirmDialog setter.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A tip: a message and its buttons (ConfirmDialog).
 */
public class TipDialog extends ConfirmDialog {

    public TipDialog(Context context) {
        super(context);
    }

    public TipDialog setTipMessage(CharSequence message) {
        // An empty message shows the input field instead, as in setMessage.
        setMessage(message);
        return this;
    }

    public TipDialog setPositive(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
        return this;
    }

    public TipDialog setNegative(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }
}
