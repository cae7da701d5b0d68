/*
 * Shows an attachment that carries course info: a logo, a name, a creator line and an optional
 * remove icon. The constructor inflates the layout and caches its views. bindData reads the
 * inherited attachment, status and callback fields to fill them and to wire taps. A tap on the row
 * passes the attachment to callback, and a tap on the remove icon calls notifyRemove.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.opencourse.Att_CourseInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

/**
 * 课程
 */
public class AttachmentViewCourseInfo extends AttachmentView {

    private LinearLayout courseInfoLayout;
    private CircleImageView iconView;
    private TextView nameView;
    private TextView tagView;
    private TextView creatorView;
    private ImageView removeView;

    public AttachmentViewCourseInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseInfo(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, and its children are looked up once and reused
        // across binds.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_course_info, this, true);
        courseInfoLayout = (LinearLayout) findViewById(R.id.course_info);
        iconView = (CircleImageView) findViewById(R.id.iv_course_icon);
        nameView = (TextView) findViewById(R.id.tvClassName);
        tagView = (TextView) findViewById(R.id.tv_tag);
        creatorView = (TextView) findViewById(R.id.tv_course_creator);
        removeView = (ImageView) findViewById(R.id.iv_remove);

    }

    @Override
    public void bindData() {
        // Without an attachment or course info, resetView clears the row.
        if (attachment != null && attachment.getAtt_lesson() != null) {
            Att_CourseInfo att_lesson = attachment.getAtt_lesson();
            String name = att_lesson.getName();
            String logoUrl = att_lesson.getImageurl();
            String creator = att_lesson.getUname();

            // The logo URL is passed to the loader without an emptiness check, with the default
            // image as the fallback resource.
            iconView.setVisibility(VISIBLE);
            ActivityUtils.loadImage(getContext(), logoUrl,
                    iconView, R.drawable.ic_default_image);
            if (StringUtils.isEmpty(name)) {
                nameView.setVisibility(GONE);
            } else {
                nameView.setText(name);
                nameView.setVisibility(GONE);
            }


            // An empty creator hides its line; otherwise the text is set and shown, so a recycled
            // row can't keep an old creator.
            if (StringUtils.isEmpty(creator)) {
                creatorView.setVisibility(GONE);
            } else {
                creatorView.setText(creator);
                creatorView.setVisibility(VISIBLE);
            }

            // Status 1 shows the remove icon and sends its taps to notifyRemove. Other values hide
            // it and remove its listener.
            if (status == 1) {
                removeView.setVisibility(VISIBLE);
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

            // This call comes after the remove icon's visibility is settled.
            setRightMargin(removeView, courseInfoLayout);

            bindClickListener();
        } else {
            this.resetView();
        }
    }

    /**
     * A new row listener is installed each bind. It looks up callback at tap time and skips null.
     */
    private void bindClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }
}
