/*
 * Renders a red packet attachment in one of two styles and routes taps by where it is shown, using
 * the from field of the base class. Outside chat the card gets its own background, a fixed heading
 * and the packet title as its content. In chat the packet title becomes the heading. A tap in chat
 * posts an event on the default EventBus carrying the context and the packet id; elsewhere it
 * opens OpenRedPacketActivity with that id.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.event.ContextLabelPair;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

public class ViewAttachmentRedPacket extends ViewAttachment {
    private LayoutInflater inflater;
    private View rootView;
    private TextView titleView;
    private TextView contentView;

    public ViewAttachmentRedPacket(Context context, int type) {
        super(context);
        init(context);
    }

    public ViewAttachmentRedPacket(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // The card is stored in the inherited itemView, so the visibility and listener calls below
        // act on the inflated card rather than on this container.
        itemView = inflater.inflate(R.layout.view_attachment_red_packet, null);
        // Explicit params are needed because the layout was inflated without a parent: full width,
        // with height wrapping its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(itemView, params);
        findViews(itemView);
    }

    private void findViews(View view) {
        rootView = view.findViewById(R.id.vRoot);
        titleView = (TextView)view.findViewById(R.id.tvTitle);
        contentView = (TextView)view.findViewById(R.id.tvContent);
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean clickable) {
        // 19: red packet attachment
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET && attachment.getAtt_red_packet() != null) {
            // This is reached only for a non-null attachment of the red packet type that carries
            // packet data; anything else falls to the hiding branch.
            final AttRedPacket attRedPacket = attachment.getAtt_red_packet();
            itemView.setVisibility(View.VISIBLE);
            // The chat branch sets only the title, so the background and content text keep what
            // the layout or an earlier bind set.
            if (from != CommonCodes.FROM_CHAT) {
                rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
                titleView.setText(R.string.attach_red_packet);
                contentView.setText(attRedPacket.getTitle());
            } else {
                titleView.setText(attRedPacket.getTitle());
            }
            // When clickable is false, listeners from an earlier bind are cleared.
            if (clickable) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // from is read when the tap happens, not at bind time, so changing it
                        // after binding changes where the tap goes.
                        if (from == CommonCodes.FROM_CHAT) {
                            // This only posts the event with the context and packet id; nothing is
                            // opened here, so the handling belongs to whatever subscribes to
                            // ContextLabelPair.
                            EventBus.getDefault().post(new ContextLabelPair(getContext(), attRedPacket.getId()));
                        } else {
                            Intent intent = new Intent(getContext(), OpenRedPacketActivity.class);
                            // The activity receives the packet id under the key redPacketId.
                            intent.putExtra("redPacketId", attRedPacket.getId());
                            getContext().startActivity(intent);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longClickCallback != null) {
                            longClickCallback.onLongClick();
                        }
                        // Returning true consumes the long press, so no click follows it, even
                        // when no long-click callback is set.
                        return true;
                    }
                });
            } else {
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(null);
            }
        } else {
            // The item is hidden and both listeners are cleared. A later valid bind makes the item
            // visible again.
            itemView.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        }
    }
}
