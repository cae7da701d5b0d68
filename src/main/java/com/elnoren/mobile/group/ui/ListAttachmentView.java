/*
 * Shows the first attachment of a list in a ViewAttachment, with a count line when there are more.
 * For a chat-course attachment of type 4 with live params, setAttachments first asks the
 * LiveStatusPoller for the stream's status so the bound view shows it. Other chat-course types
 * have their details button hidden. A long press on the content is forwarded, together with that
 * attachment, to the registered listener. An empty or null list hides the whole view.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.widget.ViewAttachmentChatCourse;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatusPoller;

import java.util.List;

public class ListAttachmentView extends FrameLayout {
    private Context context;
    private ViewAttachment attachmentView;
    private TextView contentText;
    private AttachmentLongClickListener longClickListener;

    public interface AttachmentLongClickListener {
        void onLongClick(Attachment attachment);
    }

    public ListAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_list_attachmentview, null);
        attachmentView = (ViewAttachment) root.findViewById(R.id.attachment);
        contentText = (TextView) root.findViewById(R.id.tvContent);
        addView(root);
    }

    public void setAttachments(List<Attachment> attachments, LiveStatusPoller livePoller) {
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        // Assumes the attachment view sits in a parent that gives it margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) attachmentView.getLayoutParams();
        // For example, three attachments give a zero bottom margin and the text 共有3个附件. A single
        // attachment hides the text and uses a 10 dp margin converted to pixels.
        if (attachments.size() > 1) {
            lp.bottomMargin = 0;
            String contentHint = "共有" + attachments.size() + "个附件";
            contentText.setText(contentHint);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
            lp.bottomMargin = DensityUtil.dp2px(context, 10.0F);
        }
        attachmentView.setLayoutParams(lp);
        final Attachment attachment = attachments.get(0);
        // 直播课程附件需刷新直播状态
        if (null != livePoller && attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse.getType() == 4) {
                LiveParams liveParams = chatCourse.getLiveParams();
                if (null != liveParams) {
                    // The status is written into the attachment's chat course before
                    // bindAttachment, which is what lets the bound view show it.
                    chatCourse.setLiveStatus(livePoller.getLiveStatusByStream(liveParams.getStreamName(),
                            liveParams.getVdoid()));
                }
            }
        }
        attachmentView.bindAttachment(attachment, true);
        // contentView is checked after bindAttachment so that it reflects this attachment.
        if (attachmentView.contentView instanceof ViewAttachmentChatCourse) {
            ViewAttachmentChatCourse chatCourseView = (ViewAttachmentChatCourse) attachmentView.contentView;
            if (attachment.getAtt_chat_course().getType() != 4) {
                chatCourseView.hideDetailsButton();
            }
        }
        // Replaced on every call so that a long press reports the attachment bound here.
        // longClickListener is read at press time, so it can be set later.
        attachmentView.setOnContentLongClickListener(new ViewAttachment.ContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                if (null != longClickListener) {
                    longClickListener.onLongClick(attachment);
                }
            }
        });
        // Undoes a GONE left by an earlier call with an empty list.
        setVisibility(View.VISIBLE);
    }

    public void setOnAttachmentLongClickListener(AttachmentLongClickListener listener) {
        longClickListener = listener;
    }
}
