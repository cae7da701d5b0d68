/*
 * A chat variant of the notice card. It inflates a chat-specific layout, always shows the tag
 * icon, puts the type label on the title line and the best available text on the content line, and
 * themes an extra inner background view. It reuses the parent's binding, click handling and type
 * labels.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

public class ViewAttachmentNoticeForChat extends ViewAttachmentNotice {

    /**
     * The inner content block found in the chat layout, used only by applyTheme.
     */
    private View chatContent;

    public ViewAttachmentNoticeForChat(Context context) {
        super(context);
    }

    public ViewAttachmentNoticeForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayout(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        attachmentView = inflater.inflate(R.layout.view_attachment_chat_course, null);
        attachmentView.setMinimumHeight(DensityUtils.dpToPx(this.context, 70));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(attachmentView, params);
        bindViews(attachmentView);
        chatContent = attachmentView.findViewById(R.id.vMainContent);
    }

    @Override
    protected void setData(NoticeInfo notice) {
        iconView.setVisibility(View.VISIBLE);
        if ("topicDiscuss".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_topic_discuss);
        } else if ("homework".equals(notice.getTag())) {
            iconView.setImageResource(R.drawable.ic_homework);
        } else {
            iconView.setImageResource(R.drawable.icon_att_notice);
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getTypeLabel(notice));
        contentView.setVisibility(View.VISIBLE);
        // The content text is chosen in this order: the notice title, then the notice content,
        // then an image placeholder if images exist, and finally an attachment placeholder.
        if (!StringUtils.isEmpty(notice.getTitle())) {
            contentView.setText(notice.getTitle());
        } else if (!StringUtils.isEmpty(notice.getContent())) {
            contentView.setText(notice.getContent());
        } else {
            if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
                contentView.setText("图片");
            } else {
                contentView.setText("附件");
            }
        }
    }

    @Override
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        chatContent.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor));
        contentView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }
}
