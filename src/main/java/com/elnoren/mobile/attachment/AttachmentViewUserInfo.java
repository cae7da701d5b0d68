/*
 * Renders a shared user card: bindData checks that the attachment is a personal-info type carrying
 * user data, then fills avatar and name, shows the remove button only in status 1, and sends taps
 * to defaultCallback. Any failed check calls resetView and returns before any listener is set.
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
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewUserInfo extends AttachmentView {

    private RoundedImageView avatarView;
    private TextView titleView;// 用户名
    private ImageView tagView;
    private View removeView;
    private ViewGroup containerView;

    public AttachmentViewUserInfo(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewUserInfo(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_userinfo, this, true);
        avatarView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        tagView = findViewById(R.id.ivTag);
        removeView = findViewById(R.id.iv_remove);
        containerView = findViewById(R.id.rlContentContainer);

    }

    @Override
    public void bindData() {
        // 20: 用户名片
        if (attachment == null ||
                attachment.getAtt_user() == null ||
                attachment.getAttachmentType() != Attachment.TYPE_PERSONAL_INFO) {
            // Any one of the three checks failing lands here, so a mismatched type is not drawn
            // even when att_user is set.
            resetView();
            return;
        }

        UserForwordInfo userInfo = attachment.getAtt_user();
        String icon = userInfo.getPic();
        String musicName = userInfo.getName();
        // A null pic shows the default head drawable directly; a non-null one is loaded with that
        // same drawable as its placeholder.
        if (icon == null) {
            avatarView.setImageResource(R.drawable.ic_group_head_item);
        } else {
            ActivityUtils.loadImage(getContext(), icon, avatarView, R.drawable.ic_group_head_item);
            avatarView.setVisibility(VISIBLE);
        }
        // A null name hides the title entirely; an empty string still shows it, blank.
        if (musicName == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(musicName);
            titleView.setVisibility(VISIBLE);
        }

        updateRemoveButton();
        // Runs after updateRemoveButton, so the margin is set with removeView's visibility for
        // this bind already decided.
        setRightMargin(removeView, containerView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps go to defaultCallback, not callback; the NBS enter and exit calls bracket
                // the handler for click instrumentation.
                defaultCallback.onOperation(attachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Status 1 shows the remove button wired to notifyRemove; any other status hides it and clears
     * its listener, so a reused view does not keep a stale handler.
     */
    private void updateRemoveButton() {
        if (status == 1) {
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

    }
}
