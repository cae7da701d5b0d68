/*
 * Shows a red-packet attachment. The layout is inflated on the first bindData call rather than in
 * the constructors, and style picks which of two layouts is used, so style must be set before the
 * first bind. bindData shows the view when the attachment is a red packet with data, and hides and
 * resets it otherwise. With style 1 the icon, mask and text follow a status code read from
 * UnreadCountManager, and a tap posts a ContextLabelPair with the packet id on EventBus. Other
 * styles pass taps to callback. The remove button asks for confirmation before calling
 * notifyRemove.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.chat.event.ContextLabelPair;
import com.elnoren.mobile.chat.manager.UnreadCountManager;

import org.greenrobot.eventbus.EventBus;

/**
 * attachment view之红包
 */

public class AttachmentViewRedPacket extends AttachmentView {

    private LayoutInflater inflater;

    private TextView title;
    private TextView content;

    private View mask;
    private ImageView removeButton;
    private ImageView icon;

    /**
     * Guards the one-time inflation in bindData. Once it is true, later changes to style do not
     * swap the layout.
     */
    private boolean inflated = false;

    public AttachmentViewRedPacket(Context context) {
        super(context);
    }

    public AttachmentViewRedPacket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindData() {
        if (!inflated) {
            initView(getContext());
        }
        // 19: 红包类型
        boolean isRedPacket = attachment != null && attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET;
        if (attachment != null && isRedPacket && attachment.getAtt_red_packet() != null) {
            final AttRedPacket redPacket = attachment.getAtt_red_packet();
            setVisibility(VISIBLE);
            title.setText(redPacket.getTitle());
            // updateStatus writes to icon and mask, which are looked up from whichever layout was
            // inflated.
            if (style == 1) updateStatus();
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps for which CommonUtils.isFastClick(300) returns true are dropped before
                    // any action runs.
                    if (CommonUtils.isFastClick(300)) return;
                    // style 1 posts an event carrying the context and the packet id. Every other
                    // style delegates to callback, if one is set.
                    if (style == 1) {
                        // 打开详情
                        EventBus.getDefault().post(new ContextLabelPair(getContext(), redPacket.getId()));
                    } else {
                        if (callback != null) {
                            callback.onOperation(attachment);
                        }
                    }
                }
            });
            // findViewById returns null when the inflated layout has no iv_remove, so the remove
            // handling is skipped in that case.
            if (removeButton != null) {
                if (status == 1) {
                    removeButton.setVisibility(VISIBLE);
                    removeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDeleteDialog();
                        }
                    });
                } else {
                    removeButton.setVisibility(GONE);
                    removeButton.setOnClickListener(null);
                }
            }
        } else {
            setVisibility(GONE);
            resetView();
        }
    }

    /**
     * Uses the value that UnreadCountManager returns for the packet id as a status code. 0 shows
     * the closed icon, no mask and "查看红包". 1 and 2 show the open icon. Any non-zero value shows
     * the mask. 1, 2 and 3 each set their own text, and other non-zero values leave the text
     * unchanged. Example: 3 gives the closed icon, a visible mask and "红包已过期". The bound
     * attachment must carry red-packet data, because it is dereferenced without a check.
     */
    public void updateStatus() {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        int redPacketStatus = UnreadCountManager.getInstance(getContext()).getUnreadCount(redPacket.getId());
        if (redPacketStatus == 1 || redPacketStatus == 2) {
            icon.setImageResource(R.drawable.icon_red_packet_open);
        } else {
            icon.setImageResource(R.drawable.icon_red_packet);
        }
        if (redPacketStatus == 0) {
            mask.setVisibility(GONE);
            content.setText("查看红包");
        } else {
            mask.setVisibility(View.VISIBLE);
            if (redPacketStatus == 1) {
                content.setText("红包已领取");
            } else if (redPacketStatus == 2) {
                content.setText("红包已被领完");
            } else if (redPacketStatus == 3) {
                content.setText("红包已过期");
            }
        }
    }

    /**
     * notifyRemove runs only from the positive button. The negative button has a null listener.
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(R.string.red_packet_delete_hint).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                notifyRemove();
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * inflated is set before bindViews, so the lookups always run against the layout that was just
     * added.
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        if (style == 1)
            inflater.inflate(R.layout.view_attachment_red_packet_for_chat, this, true);
        else
            inflater.inflate(R.layout.view_attachment_red_packet, this, true);
        inflated = true;
        bindViews();
    }


    private void bindViews() {
        title = findViewById(R.id.tvTitle);
        content = findViewById(R.id.tvContent);
        removeButton = findViewById(R.id.iv_remove);
        icon = findViewById(R.id.ivImage);
        mask = findViewById(R.id.vMask);
    }
}
