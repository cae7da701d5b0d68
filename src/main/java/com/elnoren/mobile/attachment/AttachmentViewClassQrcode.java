/*
 * Shows a class QR-code attachment in the course card layout, with a logo, the course name, a
 * teacher line and a remove button. bindData binds only attachments that have class QR-code info
 * and type TYPE_CLASS_QRCODE_INFO; anything else resets the listeners. For a valid attachment,
 * bindData loads the logo from a URL built by buildLogoUrl and shows the name and teacher when
 * they are not blank. It then wires the remove button and the margin, and finally the card tap
 * through setupCardClick. buildLogoUrl requests an image 68dp wide whose height keeps the rw to rh
 * ratio given in the logo URL.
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
import com.elnoren.mobile.group.AttClassQRCodeInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewClassQrcode extends AttachmentView {
    private RelativeLayout rootLayout;
    private RoundedImageView logoView;         //logo
    private TextView contentView;               //名字
    private TextView unitView;
    private ImageView removeView;
    private LinearLayout tagContainer;
    private TextView tagView;

    public AttachmentViewClassQrcode(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewClassQrcode(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 复用课程样式
        initViews();
    }

    private void initViews() {
        // Inflates the course layout into this view, so the lookups below search its children.
        LayoutInflater.from(getContext()).inflate(R.layout.attachment_view_course_common, this, true);
        rootLayout = findViewById(R.id.course);
        logoView = findViewById(R.id.iv_course_icon);
        contentView = findViewById(R.id.tv_course_content);
        unitView = findViewById(R.id.tv_course_unit);
        removeView = findViewById(R.id.iv_remove);
        tagContainer = findViewById(R.id.llmid);
        tagView = findViewById(R.id.tvCourseTag);
    }

    @Override
    public void bindData() {
        if (attachment == null
                || attachment.getAtt_class_qrcode_info() == null
                || attachment.getAttachmentType() != Attachment.TYPE_CLASS_QRCODE_INFO) {
            resetView();
            return;
        }
        AttClassQRCodeInfo attClassQRCodeInfo = attachment.getAtt_class_qrcode_info();

        // 课程logo
        String classLogo = buildLogoUrl(attClassQRCodeInfo);
        // An empty URL sets the default drawable directly and skips the image load. Otherwise the
        // same drawable is the placeholder while loading.
        if (StringUtils.isEmpty(classLogo)) {
            logoView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_default_image));
        } else {
            ActivityUtils.loadImage(getContext(), classLogo, logoView, R.drawable.ic_default_image);
        }
        logoView.setVisibility(VISIBLE);


        String courseTeacher = attClassQRCodeInfo.getCourseTeacher();
        // The teacher's name goes into the unit view, which is hidden when the name is blank.
        if (StringUtils.isBlank(courseTeacher)) {
            unitView.setVisibility(GONE);
        } else {
            unitView.setText(attClassQRCodeInfo.getCourseTeacher());
            unitView.setVisibility(VISIBLE);
        }


        String name = attClassQRCodeInfo.getCourseName();
        // A blank course name hides the content view; otherwise the name is set and the view is
        // shown.
        if (StringUtils.isBlank(name)) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            contentView.setText(name);
        }

        // 是否可删除
        if (status == STATUS_EDITABLE) {
            // Only STATUS_EDITABLE shows the button and sends its tap to notifyRemove. Other
            // statuses hide the button and clear its listener.
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        // The margin is set on the root layout, after the button's visibility, because the margin
        // depends on it.
        setRightMargin(removeView, rootLayout);
        // 设置卡片点击回调
        setupCardClick();

    }

    private void setupCardClick() {
        //设置卡片点击回调
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A null callback makes the tap do nothing. Otherwise the callback, which defaults
                // to opening the held attachment, receives it.
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private String buildLogoUrl(AttClassQRCodeInfo attClassQRCodeInfo) {
        // Computed before the URL check, so it is computed even when the logo is empty.
        int sizePx = DensityUtils.dpToPx(getContext(), 68);
        String logo = null;
        logo = attClassQRCodeInfo.getCourseLogo();
        if (!StringUtils.isEmpty(logo)) {
            int rw = 0, rh = 0;
            try {
                // A value that fails to parse leaves that dimension at 0 (a value parsed earlier
                // stays), and the height then falls back to sizePx.
                String string_rw = NetworkUtils.getUrlParam(logo, "rw");
                if (!StringUtils.isEmpty(string_rw)) {
                    rw = Integer.parseInt(string_rw);
                }
                String string_rh = NetworkUtils.getUrlParam(logo, "rh");
                if (!StringUtils.isEmpty(string_rh)) {
                    rh = Integer.parseInt(string_rh);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int height;
            if (rw != 0 && rh != 0) {
                // The arithmetic is on ints: with rw=400, rh=300 and sizePx=136, 300*136/400 =
                // 102, truncated before Math.round.
                height = Math.round(rh * sizePx / rw);
            } else {
                height = sizePx;
            }
            // A null or empty logo skips this step and is returned as it is.
            logo = ActivityUtils.buildImageUrl(logo, sizePx, height, 1);
        }
        return logo;
    }
}
