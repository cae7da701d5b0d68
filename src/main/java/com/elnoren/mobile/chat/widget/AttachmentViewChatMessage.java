/*
 * Renders an attachment card for a chat message. bindData fills the title from the message's
 * conversation name, or resets the card when the attachment is not a chat message. In status 1 it
 * also shows a remove button. Taps are routed to the inherited callback.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttChatMessage;

public class AttachmentViewChatMessage extends AttachmentView {

    private Context context;

    private ImageView image;
    private TextView title;
    private LayoutInflater inflater;

    private ImageView removeButton;
    private ViewGroup container;

    public AttachmentViewChatMessage(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewChatMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Attaches the inflated layout directly to this view, so bindViews can look the children
        // up on this view itself.
        inflater.inflate(R.layout.attachment_view_chat_message, this, true);
        bindViews(this);
    }

    private void bindViews(View view) {
        image = (ImageView) view.findViewById(R.id.ivImage);
        title = (TextView) view.findViewById(R.id.tvTitle);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        container = (ViewGroup) findViewById(R.id.rlContainer);
    }

    @Override
    public void bindData() {
        // Resets when there is no attachment, when its type is not a chat message, or when it
        // carries no chat message.
        boolean isAttachment = (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_CHAT_MESSAGE);
        if (attachment == null || attachment.getAtt_chat_message() == null || !isAttachment) {
            resetView();
        } else {
            final AttChatMessage chatMessage = attachment.getAtt_chat_message();
            title.setText(getResources().getString(R.string.message_of_xxx, chatMessage.getConversationName()));
            // Status 1 shows the remove button and wires it to notifyRemove. Any other status
            // hides it and drops its listener, so a rebound view keeps no old handler.
            if (status == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyRemove();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            // Called in this branch only after the remove button's visibility has been set.
            setRightMargin(removeButton, container);
        }
    }


    @Override
    public void setOnClickListener(@Nullable final OnClickListener l) {
        // The passed listener is not used. Every tap forwards the current attachment to
        // callback.onOperation, and nothing happens while callback is null.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }
}
