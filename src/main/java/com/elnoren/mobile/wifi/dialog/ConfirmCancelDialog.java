/*
 * Shows a centred message dialog with cancel and confirm buttons, created through the nested
 * builder. The builder holds the context, message and one click listener, which the private
 * constructor copies. Views are bound in onCreate. Both buttons share that listener, so the caller
 * tells them apart by view id. The dialog itself does not dismiss on these clicks.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ConfirmCancelDialog extends Dialog {
    private String message;
    private View.OnClickListener clickListener;

    /**
     * Private, so instances come only from ConfirmCancelBuilder.build.
     */
    private ConfirmCancelDialog(@NonNull Context context, ConfirmCancelBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        message = builder.message;
        clickListener = builder.clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_confirm_cancel_dialog);
        initView();
    }

    private void initView() {
        TextView cancelTV = (TextView) findViewById(R.id.tv_cancel);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        TextView confirmTV = (TextView) findViewById(R.id.tv_confirm);

        // Without a listener, neither button reacts to taps.
        if (null != clickListener) {
            cancelTV.setOnClickListener(clickListener);
            confirmTV.setOnClickListener(clickListener);
        }
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
    }

    public static class ConfirmCancelBuilder {
        private Context context;
        private String message;
        private View.OnClickListener clickListener;

        public ConfirmCancelBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.clickListener = listener;
        }

        public ConfirmCancelBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmCancelDialog build() {
            return new ConfirmCancelDialog(context, this);
        }
    }
}
