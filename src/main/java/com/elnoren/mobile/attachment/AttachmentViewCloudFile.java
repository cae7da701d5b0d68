/*
 * Shows an attachment's cloud-disk file as a row with a type icon, a formatted size, a name and an
 * optional remove icon. The constructor only inflates the layout and caches its child views;
 * bindData fills them from the inherited attachment, status and callback fields, so those must be
 * set before it runs. A tap on the row hands the attachment to callback, and a tap on the remove
 * icon goes through notifyRemove.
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
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewCloudFile extends AttachmentView {

    private ViewGroup containerView;
    private View cloudFileView;
    private CircleImageView iconView;
    private TextView titleView;
    private TextView sizeView;
    private ImageView removeView;

    public AttachmentViewCloudFile(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewCloudFile(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_cloud_file, this, true);
        cloudFileView = findViewById(R.id.cloud_file);
        iconView = (CircleImageView) findViewById(R.id.iv_cloud_icon);
        titleView = (TextView) findViewById(R.id.tv_cloud_title);
        sizeView = (TextView) findViewById(R.id.tv_cloud_size);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // With no attachment, or no cloud-disk file inside it, resetView runs rather than leaving
        // an earlier binding on screen.
        if (attachment != null && attachment.getAtt_clouddisk() != null) {
            AttCloudDiskFile cloudFile = attachment.getAtt_clouddisk();

            // The icon is a local resource picked from the file by CloudDiskFileUtils2, not an
            // image loaded from a URL.
            int iconResId = CloudDiskFileUtils2.getIconResId(getContext(), cloudFile);
            iconView.setImageResource(iconResId);

            if (StringUtils.isEmpty(cloudFile.getSize())) {
                sizeView.setVisibility(GONE);
            } else {
                String sizeStr = cloudFile.getSize();
                // The size string is parsed as a double. If parsing fails, the exception is
                // swallowed and size stays 0, so the label still appears, showing the formatted
                // zero. For example "1536" becomes 1536.0 before FileSizeFormatter turns it into
                // text.
                double size = 0;
                try {
                    size = Double.parseDouble(sizeStr);
                } catch (Exception e) {

                }

                sizeView.setText(FileSizeFormatter.format(size));
                sizeView.setVisibility(VISIBLE);
            }

            if (StringUtils.isEmpty(cloudFile.getName())) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
                titleView.setText(cloudFile.getName());
            }

            // Status 1 shows the remove icon wired to notifyRemove. Any other value hides it and
            // clears its listener, so a reused view keeps no handler from an earlier bind.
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

            // This comes after the remove icon's visibility is decided, so setRightMargin works
            // from that final state.
            setRightMargin(removeView, containerView);

            bindClickListener();
        } else {
            this.resetView();
        }
    }

    /**
     * The row listener is replaced on every bind. callback and attachment are read at tap time, so
     * a change to either field takes effect without rebinding.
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
