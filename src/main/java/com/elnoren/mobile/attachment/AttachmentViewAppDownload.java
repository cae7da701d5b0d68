/*
 * Shows an app-download attachment as a card with a fixed tag icon and the app's title. bindData
 * binds only attachments of type TYPE_APP_DOWNLOAD that carry a payload; anything else resets the
 * listeners and returns. For a valid attachment, bindData sets the title, the card tap and the
 * remove button, then the right margin. applyTheme is a separate call that recolours the card
 * background and the title for the current skin through NightModeHelper.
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
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.settings.AppDownLoadObj;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewAppDownload extends AttachmentView {
    /**
     * Kept for the NightModeHelper lookups in applyTheme.
     */
    private Context context;
    private CircleImageView iconView;         //图标
    private TextView titleView;               //标题
    private View container;
    private ImageView removeView;
    private ViewGroup contentContainer;


    public AttachmentViewAppDownload(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewAppDownload(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_attachment_app_download, this, true);
        iconView = findViewById(R.id.ivImage);
        titleView = findViewById(R.id.tvTitle);
        container = findViewById(R.id.rlcontainer);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindData() {
        if (attachment == null
                || attachment.getAttachmentType() != Attachment.TYPE_APP_DOWNLOAD
                || attachment.getAtt_appdownload() == null) {
            resetView();
            return;
        }
        AppDownLoadObj appDownLoadObj = attachment.getAtt_appdownload();
        String appTitle = appDownLoadObj.getAppTitle();
        // An empty title hides the view; a non-empty title is set and the view is shown again, so
        // a reused view does not stay hidden.
        if (StringUtils.isEmpty(appTitle)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(appTitle);
            titleView.setVisibility(VISIBLE);
        }

        // The icon is always the same tag drawable; no image from the payload is loaded.
        iconView.setImageResource(R.drawable.icon_att_app_tag);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Uses defaultCallback rather than callback, so a callback passed to
                // setOperationCallback does not change what a tap does here: the held attachment
                // is opened.
                if (defaultCallback != null) {
                    defaultCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 是否可删除
        if (status == STATUS_EDITABLE) {
            // Only STATUS_EDITABLE shows the remove button, which notifies the remove listeners.
            // Other statuses hide it and clear its listener.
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
        // Runs after the visibility is set, because the margin depends on it.
        setRightMargin(removeView, contentContainer);
    }


    public void applyTheme() {
        // NightModeHelper maps these resource ids to their skin variants. The colours change only
        // when a caller invokes applyTheme.
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}
