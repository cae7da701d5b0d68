/*
 * Displays a cloud disk file attachment as a card with a type icon, formatted size and file name
 * inside a ViewAttachment. The constructors inflate the layout into the inherited contentView and
 * cache its child views. setAttachment then fills or hides those views; when canOpen is true, a
 * click opens CloudDetailsActivity for the file and a long click notifies the inherited
 * longClickListener. applyTheme recolors the container and texts through NightModeHelper.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentCloudFile extends ViewAttachment {
    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView sizeText;
    private TextView contentText;
    private TextView timeText;
    private View rlContainer;

    public ViewAttachmentCloudFile(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCloudFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns the container view found by bindViews during construction.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // contentView is inherited from ViewAttachment. It is inflated without a parent and then
        // added with full width and wrapped height.
        contentView = inflater.inflate(R.layout.view_attachment_cloud_file, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);

        bindViews(contentView);
    }

    private void bindViews(View rootView) {
        imageView = rootView.findViewById(R.id.ivImage);
        sizeText = rootView.findViewById(R.id.tvSize);
        contentText = rootView.findViewById(R.id.tvContent);
        timeText = rootView.findViewById(R.id.tvTime);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
    }

    @Override
    public void setAttachment(final Attachment attachment, boolean canOpen) {
        // 18 is the cloud disk file attachment type
        if ((attachment == null) || (attachment.getAttachmentType() != Attachment.TYPE_CLOUD_FILE) || (attachment.getAtt_clouddisk() == null)) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }

        AttCloudDiskFile cloudDisk = attachment.getAtt_clouddisk();
        contentView.setVisibility(View.VISIBLE);

        //attachment icon
        imageView.setVisibility(View.VISIBLE);
        // The icon resource is chosen by CloudDiskFileUtils2 from the file's data.
        int resId = CloudDiskFileUtils2.getIconResId(context, cloudDisk);
        imageView.setImageResource(resId);

        // The size arrives as a string. Text that does not parse as a number logs the exception
        // and is formatted as size 0.
        if (StringUtils.isEmpty(cloudDisk.getSize())) {
            sizeText.setVisibility(View.GONE);
        } else {
            String sizeStr = cloudDisk.getSize();
            double size = 0d;
            try {
                size = Double.parseDouble(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sizeText.setText(FileSizeFormatter.formatFileSize(size));
            sizeText.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(cloudDisk.getName())) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setText(cloudDisk.getName());
            contentText.setVisibility(View.VISIBLE);
            // The name starts at 16 and is cut to 14 once the line count is known; a name that
            // wraps onto two lines ends at 14.
            contentText.setTextSize(16);

            // Posted so the line count is read on a later pass of the UI thread, after the new
            // text has had a chance to be laid out, rather than straight after setText.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (contentText.getLineCount() == 1) {
                        contentText.setTextSize(16);
                    } else {
                        contentText.setTextSize(14);
                    }
                }
            });
        }

        // When canOpen is false the listeners are cleared, so handlers from an earlier binding
        // with canOpen true do not stay attached.
        if (canOpen) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, CloudDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The attachment is converted at click time, and the result is passed to
                    // CloudDetailsActivity as a parcelable under the key "cloudFile".
                    bundle.putParcelable("cloudFile", CloudDiskFileUtils.fromAttachment(attachment));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick();
                    }
                    // Returning true consumes the long press, so no click follows it, even when no
                    // longClickListener is set.
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Uses only views looked up during construction, so it works before or after setAttachment.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        contentText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        sizeText.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }
}
