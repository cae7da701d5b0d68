/*
 * Confirmation dialog for deleting a note, using lib_reader_dialog_style and the
 * lib_reader_delete_dialog layout. A builder collects the context, a click listener and an
 * optional message. The dialog copies the listener and message when it is built, and binds them to
 * the views in onCreate.
 */
package com.elnoren.reader;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class DeleteNoteDialog extends Dialog {

    private String message;
    private View.OnClickListener confirmListener;

    DeleteNoteDialog(@NonNull Context context, DeleteNoteDialogBuilder builder) {
        super(context, R.style.lib_reader_dialog_style);
        this.message = builder.message;
        this.confirmListener = builder.listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_delete_dialog);
        bindViews();
    }

    private void bindViews() {
        TextView tv_confirm = findViewById(R.id.tv_confirm);
        TextView tv_message = findViewById(R.id.tv_message);
        TextView tv_cancel = findViewById(R.id.tv_cancel);

        // Confirm and cancel share one listener, so it must check the clicked view's id to tell
        // them apart. With no listener, neither button gets a click handler here.
        if (confirmListener != null) {
            tv_confirm.setOnClickListener(confirmListener);
            tv_cancel.setOnClickListener(confirmListener);
        }
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        }

    }


    public static class DeleteNoteDialogBuilder {
        private Context context;
        private String cancelText;
        private View.OnClickListener listener;
        private String message;
        private boolean cancelable;

        public DeleteNoteDialogBuilder(Context context, View.OnClickListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public DeleteNoteDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DeleteNoteDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DeleteNoteDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * The dialog reads the listener and message from this builder when it is constructed, so
         * setters called after build have no effect on it.
         */
        public DeleteNoteDialog build() {
            return new DeleteNoteDialog(this.context, this);
        }
    }
}
