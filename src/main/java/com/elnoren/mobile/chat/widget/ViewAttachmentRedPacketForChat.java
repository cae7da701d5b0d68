/*
 * Renders a red packet attachment in the chat style, showing only the packet title. A tap posts a
 * ContextLabelPair event with the context and packet id on the default EventBus. The layout is
 * inflated once in init. bindAttachment shows and wires the card for a valid red packet
 * attachment, and hides and unwires it otherwise. Unlike the other red packet view, it does not
 * read the from field, and posting the event is its only tap action.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.event.ContextLabelPair;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于聊天界面附件消息红包样式
 */
public class ViewAttachmentRedPacketForChat extends ViewAttachment {

    private LayoutInflater inflater;
    private TextView titleView;
    /**
     * This is public so callers can reach the see-details row directly; this class only looks it
     * up and never binds or wires it.
     */
    public View seeDetailsView;

    public ViewAttachmentRedPacketForChat(Context context, int type) {
        super(context);
        init(context);
    }

    public ViewAttachmentRedPacketForChat(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // The card is inflated into the inherited itemView without a parent, so the explicit
        // params below size it to full width with wrapped height.
        itemView = inflater.inflate(R.layout.view_attachment_red_packet_for_chat, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(itemView, params);
        findViews(itemView);
    }

    private void findViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        seeDetailsView = view.findViewById(R.id.llSeeDetails);
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean clickable) {
        // 19: red packet attachment
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET && attachment.getAtt_red_packet() != null) {
            // The handlers below capture this, so each bind replaces them to act on the current
            // packet.
            final AttRedPacket attRedPacket = attachment.getAtt_red_packet();
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(attRedPacket.getTitle());
            // When clickable is false, listeners from an earlier bind are cleared.
            if (clickable) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // No activity is started here; the tap only posts the event for
                        // subscribers.
                        EventBus.getDefault().post(new ContextLabelPair(getContext(), attRedPacket.getId()));
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longClickCallback != null) {
                            longClickCallback.onLongClick();
                        }
                        // The long press is consumed even without a callback, so the click handler
                        // does not also run.
                        return true;
                    }
                });
            } else {
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
            }
        } else {
            // Clears both listeners and hides the item. A later valid bind restores its
            // visibility.
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        }
    }
}
