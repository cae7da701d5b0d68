/*
 * Shows an attachment of type TYPE_COURSE_CLONE: a logo, a course name and a teacher name, plus an
 * optional remove icon. The constructor inflates the shared course layout through initViews.
 * bindData fills the views from the inherited attachment and status only when the type and the
 * clone info agree. A tap on the row passes the attachment to callback, and the remove icon calls
 * notifyRemove. The logo URL is rewritten to a 50dp width, keeping the aspect ratio recorded in
 * the URL's rw and rh parameters.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttCourseCloneInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewCourseClone extends AttachmentView {

    private RelativeLayout courseLayout;
    private RoundedImageView iconView;
    private TextView titleView;
    private TextView teacherView;
    private ImageView removeView;
    private LinearLayout logoContainer;
    private TextView tagView;

    public AttachmentViewCourseClone(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourseClone(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        // The layout is attached to this view. The cached references are typed to match its views,
        // so changing a view type in that layout breaks the casts below.
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_view_course_common, this, true);
        courseLayout = (RelativeLayout) findViewById(R.id.course);
        iconView = (RoundedImageView) findViewById(R.id.iv_course_icon);
        titleView = (TextView) findViewById(R.id.tv_course_content);
        teacherView = (TextView) findViewById(R.id.tv_course_unit);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        logoContainer = (LinearLayout) findViewById(R.id.llmid);
        tagView = (TextView) findViewById(R.id.tvCourseTag);
    }

    @Override
    public void bindData() {
        // Both clone info and the matching type are required, so an attachment holding clone data
        // under another type is reset rather than shown.
        if (attachment != null && attachment.getAttCourseCloneInfo() != null &&
                attachment.getAttachmentType() == Attachment.TYPE_COURSE_CLONE) {
            AttCourseCloneInfo courseInfo = attachment.getAttCourseCloneInfo();
            String courseLogoUrl = getCourseLogoUrl(courseInfo);
            // An empty rewritten URL means the course has no logo. The default image is then set
            // directly, and the icon stays visible either way.
            if (StringUtils.isEmpty(courseLogoUrl)) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
            } else {
                ActivityUtils.loadImage(getContext(), courseLogoUrl,
                        iconView, R.drawable.ic_default_image);
            }
            iconView.setVisibility(VISIBLE);

            // isBlank is used here, so a teacher or course name made only of whitespace is hidden
            // just like a missing one.
            if (StringUtils.isBlank(courseInfo.getCourseTeacher())) {
                teacherView.setVisibility(GONE);
            } else {
                teacherView.setText(courseInfo.getCourseTeacher());
                teacherView.setVisibility(VISIBLE);
            }

            String courseName = courseInfo.getCourseName();
            if (StringUtils.isBlank(courseName)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
                titleView.setText(courseName);
            }

            // Status 1 shows the remove icon and routes its taps to notifyRemove. Other values
            // hide it and clear its listener, so recycled rows drop old handlers.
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

            // The remove icon's visibility is set before this call.
            setRightMargin(removeView, courseLayout);

            bindClickListener();
        } else {
            this.resetView();
        }
    }

    /**
     * The row listener is re-set on every bind. It reads callback and attachment when the tap
     * happens and does nothing if callback is null.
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

    /**
     * Width is 50dp converted to pixels. Both rw and rh must parse to nonzero values to keep the
     * aspect ratio; otherwise height equals width. A parse failure is logged and any value parsed
     * before it is kept. For example, with rw=300, rh=150 and a 100px width, height becomes
     * 150*100/300 = 50px. An empty URL is returned unchanged.
     */
    private String getCourseLogoUrl(AttCourseCloneInfo info) {
        int imageSize = DensityUtils.dp2px(getContext(), 50.0f);
        String url = info.getCourseLogo();
        String courseLogo = url;
        if (StringUtils.isEmpty(url) == false) {
            int width = 0;
            int height = 0;
            try {
                String rw = NetworkUtils.getUrlParameter(url, "rw");
                if (StringUtils.isEmpty(rw) == false) {
                    width = Integer.parseInt(rw);
                }
                String rh = NetworkUtils.getUrlParameter(url, "rh");
                if (StringUtils.isEmpty(rh) == false) {
                    height = Integer.parseInt(rh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // keep the original aspect ratio when the url carries rw/rh, otherwise use a square
            if (width == 0 || height == 0) {
                height = imageSize;
            } else {
                height = Math.round(height * imageSize / width);
            }
            courseLogo = ActivityUtils.getResizedImageUrl(url, imageSize, height, 1);
        }
        return courseLogo;
    }
}
