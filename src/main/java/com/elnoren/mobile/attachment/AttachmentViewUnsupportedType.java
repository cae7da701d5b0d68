/*
 * Placeholder attachment view that inflates a single message label and, on bind, shows a fixed
 * notice that this client version does not support the type and should be upgraded.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class AttachmentViewUnsupportedType extends AttachmentView {

    private TextView messageView;

    public AttachmentViewUnsupportedType(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedType(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_unsupported_type, this, true);
        messageView = findViewById(R.id.tv_message);
    }

    @Override
    public void bindData() {
        // bindData always restores this text, so a custom message from setMessage must be set
        // after bindData to stay visible.
        messageView.setText("当前版本不支持该类型，\n请升级客户端");
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
