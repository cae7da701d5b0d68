/*
 * Shows an attachment's cloud-disk folder as a row with an icon, a name and an optional remove
 * icon. bindData reads the inherited attachment, status and callback fields and fills the views
 * cached by the constructor. The name's text size is settled in two steps: it is set large right
 * away, then corrected after layout according to how many lines the name wraps to. A tap on the
 * row passes the attachment to callback, and the remove icon calls notifyRemove.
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
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.gartetor.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttachmentViewCloudFolder extends AttachmentView {

    private ViewGroup containerView;
    private View cloudFileView;
    private RoundedImageView iconView;
    private TextView titleView;
    private ImageView removeView;

    public AttachmentViewCloudFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view, and its child views are looked up once here and
        // reused by every bind.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_folder, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = (RoundedImageView) findViewById(R.id.iv_cloud_icon);
        titleView = (TextView) findViewById(R.id.tv_cloud_title);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContentContainer);
    }

    @Override
    public void bindData() {
        // Without an attachment or a folder, resetView clears the row. The icon view is never
        // touched here, so it keeps whatever the layout gives it.
        if (attachment != null && attachment.getAtt_cloudFolder() != null) {
            CloudDiskFile1 cloudFolder = attachment.getAtt_cloudFolder();
            if (StringUtils.isEmpty(cloudFolder.getName())) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(cloudFolder.getName());
                titleView.setVisibility(VISIBLE);
                // The size is reset to 16 before measuring, so a view shrunk to 14 by an earlier
                // long name starts from the large size again.
                titleView.setTextSize(16);
                // Posting defers the line-count check until the new text has been laid out. A name
                // that fits on one line stays at 16, and one that wraps drops to 14 so more of it
                // fits.
                cloudFileView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleView.getLineCount() == 1) {
                            titleView.setTextSize(16);
                        } else {
                            titleView.setTextSize(14);
                        }
                    }
                });
            }

            // Status 1 shows the remove icon and routes its taps to notifyRemove. Other values
            // hide it and drop its listener.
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

            // This is called only after the remove icon's visibility is final, so setRightMargin
            // sees the current state.
            setRightMargin(removeView, containerView);

            bindClickListener();
        } else {
            this.resetView();
        }
    }

    /**
     * Each bind installs a fresh row listener. It checks callback for null at tap time, so a row
     * without a callback ignores taps.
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
