/*
 * A card for a red-packet attachment that shows only a message, whose colour depends on the style;
 * bindData does not read the attachment.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class AttachmentViewUnsupportedRedPacket extends AttachmentView {

    private TextView messageView;

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUnsupportedRedPacket(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_unsupported_red_packet, this, true);
        messageView = (TextView) findViewById(R.id.tv_message);
        // Gray is the text colour until setStyle picks another.
        messageView.setTextColor(0xff999999);
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        // Only style 1 changes the colour, to a dark shade; every other style leaves the current
        // colour as it is.
        if (style == 1) {
            messageView.setTextColor(0xff333333);
        }
    }

    /**
     * Left empty, so the message keeps whatever text the layout gives it.
     */
    @Override
    public void bindData() {
        // do nothing
    }
}
