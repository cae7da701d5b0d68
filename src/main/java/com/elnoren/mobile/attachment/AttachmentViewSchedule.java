/*
 * Renders a work-calendar schedule attachment as a card with a fixed logo, the schedule title and
 * an optional content line. The constructor inflates the card into this view and caches its child
 * views. bindData then fills them from the attachment and status held by the base AttachmentView,
 * and calls resetView when there is no schedule. Status decides whether the remove icon shows, and
 * a tap on the card passes the attachment to the callback.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

/**
 * 工作日历附件样式
 *
 */
public class AttachmentViewSchedule extends AttachmentView {

    private CircleImageView logoView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewSchedule(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewSchedule(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the layout to this view (attachToRoot true) is what lets the findViewById
        // calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_schedule_card, this, true);
        logoView = (CircleImageView) findViewById(R.id.iv_logo);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // A missing attachment, or one without schedule data, resets the card rather than keeping
        // content from an earlier bind of this reused view.
        if (attachment == null || attachment.getAtt_schedule() == null) {
            resetView();
            return;
        }
        ScheduleInfo scheduleInfo = attachment.getAtt_schedule();
        logoView.setImageResource(R.drawable.schedule_share_icon);
        titleView.setText(scheduleInfo.getTitle());
        // Blank content, including whitespace only, hides the subtitle line entirely rather than
        // leaving an empty row.
        if (StringUtils.isBlank(scheduleInfo.getContent())) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(scheduleInfo.getContent());
            subtitleView.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.VISIBLE);
        // Status 1 shows the remove icon wired to notifyRemove. Any other status hides it and
        // drops its listener, so a reused view keeps no old handler.
        if (status == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyRemove();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        // Runs after the remove icon's visibility is decided, so setRightMargin sees the icon as
        // it is for this bind.
        setRightMargin(removeView, containerView);

        bindClickListener();
    }

    private void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, a tap does nothing.
                if (callback != null) {
                    callback.onOperation(attachment);
                }

            }
        });
    }
}
