/*
 * Displays a mission attachment as a card with a title, an icon and optional content text,
 * inflated once in the constructors into rootView. bindAttachment may be called again on the same
 * view, so each call first restores the content text size and colour captured at inflation before
 * applying the new attachment. Type 34 gets a fixed notice icon and its own title and content
 * arrangement; other types load alogo or fall back to a default image. A click dispatches through
 * GroupAttachmentDispatcher, and a long press goes to the inherited longClickListener.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.module.GroupAttachmentDispatcher;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentMission extends ViewAttachment {
    private TextView titleView;
    private ImageView headerView;
    private RelativeLayout container;
    private TextView contentView;
    /**
     * Captured from the layout in bindViews so that each bind can undo the 14sp, dark-colour
     * override applied to content-only cards.
     */
    private float defaultContentTextSize;
    private ColorStateList defaultContentTextColors;

    private Context context;

    public ViewAttachmentMission(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentMission(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * Runs from both constructors, so the layout is inflated and added exactly once per instance.
     */
    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_attachment_mission, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bindViews(rootView);
        addView(rootView, params);
    }

    private void bindViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tvMissionTitle);
        headerView = (ImageView) root.findViewById(R.id.ivMissionHeader);
        container = (RelativeLayout) root.findViewById(R.id.rlContainer);
        contentView = (TextView) root.findViewById(R.id.tvMissionContent);
        // getTextSize returns pixels, which is why the restore step uses COMPLEX_UNIT_PX.
        defaultContentTextSize = contentView.getTextSize();
        defaultContentTextColors = contentView.getTextColors();
    }

    @Override
    public void bindAttachment(final Attachment attachment, final boolean showDelete) {
        // An invalid attachment only clears the container click; the title, icon and long-click
        // listener keep whatever an earlier bind left.
        if (attachment == null || attachment.getAtt_mission() == null || attachment.getAttachmentType() != Attachment.TYPE_MISSION) {
            container.setOnClickListener(null);
        } else {
            AttMission attMission = attachment.getAtt_mission();
            String title = attMission.getTitle();
            String content = attMission.getContent();
            // Content starts hidden on every bind; only type 34 may show it again below.
            contentView.setVisibility(View.GONE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultContentTextSize);
            contentView.setTextColor(defaultContentTextColors);
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
                // The default is one line; type 34 may raise the title to two lines when there is
                // no content.
                titleView.setMaxLines(1);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
            String alogo = attMission.getAlogo();
            headerView.setVisibility(View.VISIBLE);
            // Type 34 always uses the fixed notice drawable and ignores alogo.
            if (attMission.getAtype() == 34) {
                headerView.setImageResource(R.drawable.icon_att_notice);
            } else {
                // An empty logo shows the default image directly instead of starting a load.
                if (StringUtils.isEmpty(alogo)) {
                    headerView.setImageResource(R.drawable.icon_att_default_pic);
                } else {
                    ActivityUtils.loadImage(context, alogo, headerView, R.drawable.icon_att_default_pic);
                }
            }
            // Click and long-click are attached only when showDelete is true; a false value
            // removes listeners set by an earlier bind.
            if (showDelete) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        GroupAttachmentDispatcher.getInstance().dispatch(context, attachment);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onLongClick();
                        }
                        // Returning true consumes the long press even when no listener is set, so
                        // it does not also trigger a click.
                        return true;
                    }
                });
            } else {
                container.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }
            if (attMission.getAtype() == 34) {
                if (StringUtils.isEmpty(content)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(content);
                }
                // Three layouts: title and content each get one line; content alone is enlarged to
                // two dark 14sp lines; title alone gets two lines. For example, an empty title
                // with content "x" takes the second branch. Outside type 34 the content stays
                // hidden and the title stays at one line.
                if (titleView.getVisibility() == View.VISIBLE
                        && contentView.getVisibility() == View.VISIBLE) {
                    titleView.setMaxLines(1);
                    contentView.setMaxLines(1);
                } else if (titleView.getVisibility() == View.GONE
                        && contentView.getVisibility() == View.VISIBLE) {
                    // The single-argument setTextSize uses sp units, unlike the pixel-based
                    // restore step.
                    contentView.setTextSize(14);
                    contentView.setTextColor(Color.parseColor("#333333"));
                    contentView.setMaxLines(2);
                } else if (contentView.getVisibility() == View.GONE
                        && titleView.getVisibility() == View.VISIBLE) {
                    titleView.setMaxLines(2);
                }
            }
        }
    }
}
