/*
 * Shows an attachment of type TYPE_DATA_FOLDER as a row with an icon, a folder name and an
 * optional remove icon. The constructor keeps the context and inflates the layout through
 * initViews. bindData fills the name and wires taps from the inherited attachment, status and
 * callback fields. Row taps that come too quickly are dropped before callback receives the
 * attachment, and the remove icon calls notifyRemove.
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
import com.elnoren.mobile.group.AttDataFolder;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewDataFolder extends AttachmentView {

    private ViewGroup containerView;
    private CircleImageView iconView;
    private TextView nameView;
    private View removeView;
    private Context context;

    public AttachmentViewDataFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewDataFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field is assigned before initViews, which inflates through it.
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With a non-null root and no attachToRoot argument, inflate attaches the layout to this
        // view, so the lookups below search its children.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_data_folder, this);
        iconView = (CircleImageView) findViewById(R.id.ivIcon);
        nameView = (TextView) findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // Binding needs a non-null attachment, the data-folder type and folder data. If any is
        // missing, the views are left as they are.
        if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_DATA_FOLDER && attachment.getAtt_datafolder() != null) {
            AttDataFolder folderInfo = attachment.getAtt_datafolder();
            nameView.setText(folderInfo.getFolderName());

            // CommonUtils.isFastClick guards the row, so a tap it flags as too fast never reaches
            // callback. The listener reads callback at tap time and skips null.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }

                    if (callback != null) {
                        callback.onOperation(attachment);
                    }
                }
            });

            // Status 1 shows the remove icon with a notifyRemove handler. Other statuses hide it
            // and clear its listener.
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

            // The remove icon's visibility is final by this point, and the container passed with
            // it is the llContainer view.
            setRightMargin(removeView, containerView);
        }
    }
}
