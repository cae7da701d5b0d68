/*
 * Shows a single message dialog that closes when its close label or its message text is tapped.
 * Instances come only from MessageDialogBuilder, which carries the message into the private
 * constructor. Views are bound in onCreate, and clicks are handled by the dialog itself as its own
 * listener. Each click body is wrapped in NBSActionInstrumentation enter and exit calls.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HintDialog extends Dialog implements View.OnClickListener {
    private String message;
    private TextView closeView;
    private TextView messageView;

    private HintDialog(@NonNull Context context, MessageDialogBuilder builder) {
        super(context, R.style.wifipunch_dialog_style);
        message = builder.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_add_dialog_hint);
        initView();
    }

    private void initView() {
        closeView = (TextView) findViewById(R.id.closeTv);
        messageView = (TextView) findViewById(R.id.messageTv);
        closeView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        // A null or empty message keeps the text defined in the layout.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls must bracket the whole click body, so any early return has to
        // go after exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Compares by identity with the two views bound in initView; any other view is ignored.
        if (v == closeView || v == messageView) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String message;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HintDialog build() {
            return new HintDialog(context, this);
        }
    }
}
