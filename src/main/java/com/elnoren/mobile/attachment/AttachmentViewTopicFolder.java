/*
 * Shows a topic folder attachment as a card with its name and a remove icon. The constructor
 * stores the context before inflating the layout through it. bindData fills the name, binds a card
 * tap that passes the attachment to the callback field while skipping rapid repeats, and applies
 * the status rule for the remove icon.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AttTopicFolder;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewTopicFolder extends AttachmentView {

    private View removeView;
    private ViewGroup containerView;

    private CircleImageView iconView;
    private TextView nameView;
    private Context context;

    public AttachmentViewTopicFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewTopicFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be assigned before initViews, which inflates through this field.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The two-argument inflate attaches the layout to this view because the root passed is
        // non-null.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_topic_folder, this);
        iconView = (CircleImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // An invalid attachment or a missing folder returns without resetting, so the views keep
        // whatever the previous bind left in them.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_TOPIC_FOLDER
                || attachment.getAtt_topicfolder() == null) {
            return;
        }

        AttTopicFolder topicfolder = attachment.getAtt_topicfolder();
        nameView.setText(topicfolder.getName());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeat taps flagged by CommonUtils.isFastClick are ignored.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });

        // Status 1 shows the remove icon wired to notifyRemove; other values hide it and clear the
        // listener. Either way this happens before the margin is set.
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
        setRightMargin(removeView, containerView);
    }
}
