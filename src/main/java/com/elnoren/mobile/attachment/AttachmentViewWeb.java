/*
 * Renders a web-page attachment: bindData requires type TYPE_WEB and a non-null att_web, then
 * loads a resized logo, sets the title, shows the body only when both the show flag and the text
 * allow it, and shows the remove button on status 1. Taps that pass a fast-click check go to
 * callback. resizeLogoUrl rewrites the logo URL for a box 50dp wide, with its height taken from
 * the aspect ratio in the URL's rw and rh parameters.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewWeb extends AttachmentView {

    private CircleImageView iconView;
    private TextView titleView;// 标题
    private TextView contentView;
    private ImageView removeView;
    private ViewGroup containerView;

    public AttachmentViewWeb(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewWeb(@NonNull Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.attachment_view_web, this);
        initViews();
    }

    private void initViews() {
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        removeView = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.rlContainer);
    }

    @Override
    public void bindData() {
        // 25: 网页
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_WEB) {
            resetView();
            return;
        }

        AttWebPage attWeb = attachment.getAtt_web();
        if (attWeb == null) {
            resetView();
            return;
        }

        // The default web icon doubles as the placeholder while the resized logo loads.
        ActivityUtils.loadImage(getContext(), resizeLogoUrl(attWeb.getLogo()), iconView, R.drawable.icon_att_weburl2);
        titleView.setText(attWeb.getTitle());
        String content = attWeb.getContent();
        // 是否显示内容
        int showContent = attWeb.getShowContent();
        // A showContent of 0 always hides the body; any other value shows it only when the text is
        // not blank.
        if (showContent == 0) {
            contentView.setVisibility(GONE);
        } else {
            if (StringUtils.isBlank(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setText(content);
                contentView.setVisibility(VISIBLE);
            }
        }

        if (status == 1) {
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            removeView.setVisibility(VISIBLE);
        } else {
            removeView.setVisibility(GONE);
        }

        setRightMargin(removeView, containerView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // On a debounced click the exit call must still run before returning, keeping each
                // enter paired with an exit.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // 查看网页
                callback.onOperation(attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Null or empty URLs come back unchanged. Any rw or rh that is missing, zero or unparsable
     * leaves its dimension at 0, which makes the box square.
     */
    private String resizeLogoUrl(String logoUrl) {
        String newLogoUrl = logoUrl;
        if (!StringUtils.isEmpty(newLogoUrl)) {
            int width = DensityUtils.dp2px(getContext(), 50.0F);
            int height;
            int rawWidth = 0;
            int rawHeight = 0;
            try {
                String w = NetworkUtils.getUrlParam(newLogoUrl, "rw");
                if (!StringUtils.isEmpty(w)) {
                    rawWidth = Integer.parseInt(w);
                }
                String h = NetworkUtils.getUrlParam(newLogoUrl, "rh");
                if (!StringUtils.isEmpty(h)) {
                    rawHeight = Integer.parseInt(h);
                }
            } catch (Exception e) {
                // If rw fails to parse, rh is never read, but rawWidth is then 0 and the square
                // case applies anyway.
                e.printStackTrace();
            }
            if (rawWidth == 0 || rawHeight == 0) {
                height = width;
            } else {
                // The product and division are done in int before Math.round sees them, so the
                // result is already truncated; e.g. width 150, rw 400, rh 200 gives 200*150/400 =
                // 75.
                height = Math.round(rawHeight * width / rawWidth);
            }
            newLogoUrl = ActivityUtils.getResizedImageUrl(newLogoUrl, width, height, 1);

        }
        return newLogoUrl;
    }
}
