/*
 * Shows one attachment on a forward screen through the shared attachment view, with an optional
 * delete button. setData binds the attachment in a non-operable state and adjusts its look by
 * attachment type. setDeletable shows the delete button and registers this view as its click
 * handler, and a tap then hands the bound attachment to the OnOperationListener.
 * setOnOperationListener therefore has to be called before the button is made deletable and
 * tapped.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentLive;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * description:可操作的附件item
 */
@NBSInstrumented
public class OperableAttachmentItem extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private ViewAttachment viewAttachment;
    private ImageButton deleteButton;

    private OnOperationListener operationListener;
    private Attachment attachment;

    public OperableAttachmentItem(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates straight into this RelativeLayout as the parent. The delete button starts hidden
     * and has no click handler until setDeletable(true) is called.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_operable_attachment, this);
        rootView = view.findViewById(R.id.vRoot);
        viewAttachment = view.findViewById(R.id.view_attachment);
        deleteButton = view.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);
    }

    public void setData(Attachment attachment) {
        this.attachment = attachment;
        viewAttachment.setAttachment(attachment, false);
        viewAttachment.setOperable(false);

        // 对各种不同附件在转发时的样式进行区分
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            // A chat-course attachment is cast to the live view when its course type is 4 and to
            // the chat-course view otherwise. getViewAttachment must return that class for such
            // attachments, or the cast throws ClassCastException.
            if (attachment.getAtt_chat_course().getType() != 4) {
                // 该布局本身具有一个详情按钮，在转发时显然没有必要显示
                ViewAttachmentChatCourse viewAttachmentChatCourse = (ViewAttachmentChatCourse) viewAttachment.getViewAttachment();
                viewAttachmentChatCourse.hideDetailsButton();
            } else {
                ViewAttachmentLive viewAttachmentLive = (ViewAttachmentLive) viewAttachment.getViewAttachment();
                viewAttachmentLive.seeDetailsView.setVisibility(View.GONE);
            }
        } else if (attachment.getAttachmentType() == Attachment.TYPE_RED_PACKET) {// 红包
            // Red packets get a card background, and the close icon is switched to a white one to
            // suit that background.
            rootView.setBackgroundResource(R.drawable.bg_red_packet_card);
            deleteButton.setImageResource(R.drawable.white_attachment_close);
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler, so any new case
        // belongs between them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_delete:
                operationListener.onDelete(attachment);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // Clearing the listener when the item is not deletable means a hidden button cannot report
        // taps.
        deleteButton.setOnClickListener(deletable ? this : null);
    }

    public void setOnOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Receives the attachment bound by the most recent setData call when the delete button is
     * tapped.
     */
    public interface OnOperationListener {
        void onDelete(Attachment attachment);
    }
}
