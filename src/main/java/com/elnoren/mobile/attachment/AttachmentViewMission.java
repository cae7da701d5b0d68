/*
 * Shows a mission attachment with a cover, title, optional content and a remove button. At
 * inflation it records the content text's default size and colours, and each bind restores them,
 * because one branch changes both. bindData returns after a reset unless a mission payload with
 * the mission type is present. It then sets the cover, the title and content, the remove button,
 * the right margin and the row tap, in that order. Atype 34 gets a fixed icon and is the only
 * atype whose content text is shown. AttachmentViewLayout therefore reuses mission rows only
 * between equal atypes.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttMission;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewMission extends AttachmentView {

    private TextView titleView; // 标题
    private ImageView headerImage; // 封面
    private RelativeLayout container; // 容器View
    private TextView contentView; // 内容
    private ImageView removeButton; // 删除按钮
    private ViewGroup contentContainer; // 内容容器
    /**
     * The size is in pixels, which is why it is restored with COMPLEX_UNIT_PX rather than the
     * default unit.
     */
    private float defaultContentTextSize; // 内容默认字号(px)
    private ColorStateList defaultContentTextColors; // 内容默认颜色

    public AttachmentViewMission(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMission(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_mission, this, true);
        titleView = (TextView) findViewById(R.id.tvMissionTitle);
        headerImage = (ImageView) findViewById(R.id.ivMissionHeader);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        contentView = (TextView) findViewById(R.id.tvMissionContent);
        // Read immediately after inflation, before any bind can change them, so they hold the
        // layout's own values.
        defaultContentTextSize = contentView.getTextSize();
        defaultContentTextColors = contentView.getTextColors();
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindData() {
        // A null attachment, a missing payload or a wrong type resets the row and skips the rest.
        if (null == attachment || null == attachment.getAtt_mission()
                || attachment.getAttachmentType() != Attachment.TYPE_MISSION) {
            resetView();
            return;
        }

        AttMission attMission = attachment.getAtt_mission();

        setHeaderImage(attMission);
        setTitleAndContentTextAndLines(attMission);
        updateRemoveButton();
        setRightMargin(removeButton, contentContainer);

        // The row is marked clickable, so the listener is installed on a valid bind. The tap calls
        // defaultCallback without a null check, so it must be set before any tap.
        setClickable(true);
        if (isClickable()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    defaultCallback.onOperation(attachment);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Status 1 shows the button and routes its tap to notifyRemove. Any other status hides it and
     * clears its listener.
     */
    private void updateRemoveButton() {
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
            removeButton.setOnClickListener(null);
        }
    }

    /**
     * 设置封面
     */
    private void setHeaderImage(AttMission attMission) {
        // The cover is made visible on every bind. Atype 34 always uses the notice icon and
        // ignores the logo. Otherwise an empty logo shows the default picture, and a logo is
        // loaded with that picture as placeholder.
        String imagePath = attMission.getAlogo();
        headerImage.setVisibility(View.VISIBLE);
        if (attMission.getAtype() == 34) {
            headerImage.setImageResource(R.drawable.icon_att_notice);
        } else {
            if (StringUtils.isEmpty(imagePath)) {
                headerImage.setImageResource(R.drawable.icon_att_default_pic);
            } else {
                ActivityUtils.loadImageWithPlaceholder(getContext(), imagePath, headerImage, R.drawable.icon_att_default_pic);
            }
        }
    }

    /**
     * Content starts hidden, and the size and colour defaults are restored first, so for any atype
     * other than 34 the content stays hidden with default styling.
     */
    private void setTitleAndContentTextAndLines(AttMission attMission) {
        String title = attMission.getTitle();
        String content = attMission.getContent();
        contentView.setVisibility(GONE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultContentTextSize);
        contentView.setTextColor(defaultContentTextColors);
        // An empty title hides the title view. The later branches compare visibilities, so their
        // outcome depends on this.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setMaxLines(1);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        // For atype 34 there are four outcomes. Title and content both show one line each. Content
        // alone is restyled and allowed two lines. Title alone gets two lines. With neither,
        // nothing shows.
        if (attMission.getAtype() == 34) {
            if (StringUtils.isEmpty(content)) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                contentView.setText(content);
            }
            // The title's limit was already set to one line above, but it is set again here
            // alongside the content's.
            if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
                titleView.setMaxLines(1);
                contentView.setMaxLines(1);
            } else if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                // The size and colour set when only content shows are reset to the layout
                // defaults on the next bind.
                contentView.setTextSize(14);
                // The colour is parsed from a hex string on each bind that reaches this branch.
                contentView.setTextColor(Color.parseColor("#333333"));
                contentView.setMaxLines(2);
            } else if (contentView.getVisibility() == GONE && titleView.getVisibility() == VISIBLE) {
                // With no content to show, the title may use two lines instead of one.
                titleView.setMaxLines(2);
            }
        }
    }
}
