/*
 * Shows a teacher-screen-share attachment using the course layout, inflated in both constructors.
 * bindData acts only when the attachment has the screen-share type and carries share data. It
 * fills the logo, the formatted start time in parentheses, and the title, and hides each one whose
 * value is empty. A tap on the view passes the attachment to callback. With status 1, a remove
 * button calls notifyRemove. For anything else, the view is hidden and its click and long-click
 * listeners are cleared.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttShareTeacherScreen;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

/**
 * attachment view之教师屏幕分享
 */
public class AttachmentViewShareTeacherScreen extends AttachmentView {
    private Context context;

    private LayoutInflater inflater;

    private ImageView image;
    private TextView title;
    private TextView content;
    private ViewGroup container;
    /**
     * Holds the share data from the latest matching bind. It is kept after a non-matching bind.
     */
    private AttShareTeacherScreen shareData;

    private ImageView removeButton;

    public AttachmentViewShareTeacherScreen(Context context) {
        super(context);
        initView(context);
    }

    public AttachmentViewShareTeacherScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates into this view with attachToRoot true before bindViews runs, so the field lookups
     * find the inflated children.
     */
    private void initView(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.attachment_view_chat_course, this, true);
        bindViews();
    }

    private void bindViews() {
        image = findViewById(R.id.ivImage);
        title = findViewById(R.id.tvTitle);
        content = findViewById(R.id.tvContent);
        removeButton = findViewById(R.id.iv_remove);
        container = findViewById(R.id.rlContainer);
    }


    @Override
    public void bindData() {
        // 46: 教师屏幕分享类型
        boolean isShare = attachment != null
                && attachment.getAttachmentType() == Attachment.TYPE_SHARE_TEACHER_SCREEN;
        if (attachment != null && isShare && attachment.getAtt_shareTeacherScreen() != null) {
            shareData = attachment.getAtt_shareTeacherScreen();
            String logo = shareData.getLogo();
            // An empty logo hides the image instead of showing a placeholder. Otherwise the logo
            // is loaded with ic_default_image as the fallback.
            if (StringUtils.isEmpty(logo)) {
                image.setVisibility(GONE);
            } else {
                ActivityUtils.loadImage(context, logo, image, R.drawable.ic_default_image);
                image.setVisibility(VISIBLE);
            }
            // The start time goes through TimeFormatUtil.formatTime. An empty result hides the
            // line; a result T is shown as "(T)".
            String timeText = TimeFormatUtil.formatTime(shareData.getStartTime());
            if (StringUtils.isEmpty(timeText)) content.setVisibility(GONE);
            else {
                content.setText("(" + timeText + ")");
                content.setVisibility(VISIBLE);
            }
            String titleText = shareData.getTitle();
            // An empty title hides the title view rather than leaving a blank line.
            if (StringUtils.isEmpty(titleText)) title.setVisibility(GONE);
            else {
                title.setText(shareData.getTitle());
                title.setVisibility(VISIBLE);
            }
            setClickListener();
            // Only status 1 shows the remove button. Other values hide it and drop its listener,
            // so an earlier bind's listener is not kept.
            if (status == 1) {
                removeButton.setVisibility(View.VISIBLE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyRemove();
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
            setRightMargin(removeButton, container);
        } else {
            // Clearing both listeners keeps a hidden view from reacting to taps from an earlier
            // bind.
            setVisibility(GONE);
            setOnClickListener(null);
            setOnLongClickListener(null);
        }
    }

    /**
     * callback is read at tap time, so a callback set after binding still receives the attachment.
     */
    private void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }

}
