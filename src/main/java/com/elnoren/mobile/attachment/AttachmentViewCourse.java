/*
 * Shows an attachment that refers to a course: a logo, a knowledge label and a styled "from" line
 * with the course name. The constructor installs its own listener as callback; that listener
 * forwards ordinary taps to the inherited defaultCallback and opens course details through
 * AttachmentOpener. bindData fills the views from attachment and status. Taps on the row go to
 * callback.onOperation, taps on the label go to openCourseInfo, and the remove icon calls
 * notifyRemove. The logo URL is rebuilt at a fixed 68dp width, keeping the aspect ratio given in
 * the URL.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewCourse extends AttachmentView {

    private LinearLayout courseLayout;
    private CircleImageView iconView;
    private TextView contentView;
    private TextView unitView;
    private ImageView removeView;

    /**
     * This is the default callback for this view. onOperation delegates to the inherited
     * defaultCallback, and openCourseInfo opens the course through AttachmentOpener using this
     * view's context.
     */
    private CourseAttachmentListener listener = new CourseAttachmentListener() {
        @Override
        public void onOperation(Attachment att) {
            defaultCallback.onOperation(att);
        }

        @Override
        public void openCourseInfo(Attachment att) {
            AttachmentOpener.openCourse(getContext(), att);
        }
    };

    public AttachmentViewCourse(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCourse(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_course, this, true);
        // callback is set before any binding, so label taps reach openCourseInfo unless the
        // callback is later replaced by one that does not implement CourseAttachmentListener.
        callback = listener;
        courseLayout = (LinearLayout) findViewById(R.id.course);
        iconView = (CircleImageView) findViewById(R.id.iv_course_icon);
        this.contentView = (TextView) findViewById(R.id.tv_course_content);
        unitView = (TextView) findViewById(R.id.tv_course_unit);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        // Without an attachment or course data, the row is reset instead of showing stale content.
        if (attachment != null && attachment.getAtt_course() != null) {
            AttCourse course = attachment.getAtt_course();
            String courseLogoUrl = getCourseLogoUrl(course);
            // An empty URL also covers the case where the course has no forward-course data,
            // because getCourseLogoUrl then returns "". In that case the default image is set
            // directly, with no load attempt.
            if (StringUtils.isEmpty(courseLogoUrl)) {
                iconView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
                iconView.setVisibility(VISIBLE);
            } else {
                ActivityUtils.loadImage(getContext(), courseLogoUrl,
                        iconView, R.drawable.ic_default_image);
                iconView.setVisibility(VISIBLE);
            }

            unitView.setText(course.getKnowledgeLabel());
            unitView.setVisibility(VISIBLE);
            contentView.setVisibility(GONE);
            // The course name is wrapped in book-title brackets after a three-character prefix.
            // The first span colors indices 0 to 3, the prefix, grey (#FF999999). The second
            // colors the rest, brackets included, blue (#FF0066CC), so the offsets depend on the
            // prefix staying exactly three characters.
            String title = "《" + course.getCourseName() + "》";
            String courseStr = "来自-" + title;
            SpannableString spanCourseStr = new SpannableString(courseStr);
            spanCourseStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanCourseStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, courseStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spanCourseStr);

            // Status 1 exposes the remove icon and sends its taps to notifyRemove. Any other
            // status hides it and clears the listener.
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

            // The remove icon's visibility is fixed before this call, and the course layout is the
            // view passed alongside it.
            setRightMargin(removeView, courseLayout);

            bindClickListener();
        } else {
            this.resetView();
        }
    }

    /**
     * Both listeners are replaced on each bind. The label listener uses an instanceof check, so if
     * callback is a plain OperationCallback, taps on the label do nothing.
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
        this.unitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback instanceof CourseAttachmentListener) {
                    ((CourseAttachmentListener) callback).openCourseInfo(attachment);
                }
            }
        });
    }

    /**
     * The URL is built only when the course carries forward-course data; otherwise this returns an
     * empty string. Width is 68dp in pixels. If the knowledge logo URL has both rw and rh, the
     * height keeps their ratio; if either is missing, unparsable or zero, the image is square. For
     * example, rw=200, rh=100 and a 136px width give 100*136/200 = 68px height.
     */
    private String getCourseLogoUrl(AttCourse att) {
        String courseLogo = "";
        if (att.getforwardCourse() != null) {
            int imageSize = DensityUtils.dp2px(getContext(), 68.0f);
            String url = att.getKnowledgeLogo();
            courseLogo = url;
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
        }
        return courseLogo;
    }

    public interface CourseAttachmentListener extends OperationCallback {
        void openCourseInfo(Attachment att);
    }

}
