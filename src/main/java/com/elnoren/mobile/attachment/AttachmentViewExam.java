/*
 * Shows a course-ceyan attachment as a row with a round cover image and a title. All three
 * constructors funnel into the three-argument one, which inflates the layout once and caches the
 * child views. bindData reads the inherited fields attachment and status, which must be set first,
 * then fills the views and wires the row and remove-button taps. If the attachment is missing, has
 * another type or lacks its payload, the view is reset instead.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttCourseCeyan;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Desc: 测验附件
 */
public class AttachmentViewExam extends AttachmentView {

    private CircleImageView headerImage; // 封面
    private TextView titleView; // 标题
    private View removeButton; // 删除按钮
    private ViewGroup contentContainer; // 内容容器

    public AttachmentViewExam(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so initViews runs exactly once whichever
     * constructor the inflater or the factory uses.
     */
    public AttachmentViewExam(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can reach them straight away.
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_exam, this, true);
        headerImage = (CircleImageView) findViewById(R.id.ivExamHeader);
        titleView = (TextView) findViewById(R.id.tvExamTitle);
        removeButton = findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public void resetView() {
        super.resetView();
        // After the base reset, the row-level listener is dropped so a reset view no longer
        // forwards taps to defaultCallback.
        setOnClickListener(null);
    }

    @Override
    public void bindData() {
        // Any of the three checks failing leaves the row reset, so the code below may assume a
        // non-null AttCourseCeyan.
        if (null == attachment || attachment.getAttachmentType() != Attachment.TYPE_COURSE_CEYAN
                || attachment.getAtt_course_ceyan() == null) {
            resetView();
            return;
        }

        AttCourseCeyan courseCeyan = attachment.getAtt_course_ceyan();
        String title = courseCeyan.getTitle(); // 标题
        String imagePath = courseCeyan.getLogo(); // 封面

        if (!TextUtils.isEmpty(imagePath)) {
            headerImage.setVisibility(View.VISIBLE);
            ActivityUtils.loadImage(getContext(), imagePath, headerImage);
        } else {
            // The cover is hidden here and shown again above when a later attachment has a logo.
            headerImage.setVisibility(View.GONE);
        }

        titleView.setText(title);

        // The row is made clickable, and isClickable then reports that flag, so the listener is
        // installed on a valid bind. A tap calls defaultCallback without a null check, so it must
        // be set before the user can tap.
        setClickable(true);
        if (isClickable()) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    defaultCallback.onOperation(attachment);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Status 1 is the value AttachmentViewLayout passes in edit mode. Tapping the remove
        // button calls the inherited notifyRemove, and that layout registers a RemoveListener on
        // each view it hosts.
        if (status == 1) {
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(View.GONE);
            // Clearing the listener as well as hiding the button means a view rebound outside edit
            // mode keeps no handler from an earlier edit-mode bind.
            removeButton.setOnClickListener(null);
        }
        setRightMargin(removeButton, contentContainer);
    }
}
