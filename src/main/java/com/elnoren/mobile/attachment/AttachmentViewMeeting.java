/*
 * Shows a meeting attachment row with an optional remove button. The constructor inflates the
 * layout and caches its children. bindData returns after a reset unless the attachment has the
 * meeting type and a meeting payload. It then shows or hides the remove button by status and
 * installs a row listener that forwards the attachment to defaultCallback when that is set.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AttachmentViewMeeting extends AttachmentView {

    private TextView titleView; // 标题
    private TextView contentView; // 内容
    private View rlContainer; // 容器
    private ImageView removeButton; // 删除按钮
    private ViewGroup noteContainer; // 笔记
    private Context context;

    /**
     * Exposes the inner container view to callers outside this class.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    public AttachmentViewMeeting(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewMeeting(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the children below are found in this view.
        LayoutInflater.from(context).inflate(
                R.layout.attachment_view_meeting, this, true);
        this.context = context;
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        rlContainer = findViewById(R.id.rlcontainer);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        noteContainer = (ViewGroup) findViewById(R.id.note);

    }

    @Override
    public void resetView() {
        // Only delegates to the base reset, and adds no extra clearing of its own.
        super.resetView();
    }

    @Override
    public void bindData() {
        // Any failing check resets the row and skips all wiring below.
        if (null == attachment || attachment.getAttachmentType() != Attachment.TYPE_MEETING
                || attachment.getAtt_meeting() == null) {
            resetView();
            return;
        }

        // Status 1 is the edit-mode value from AttachmentViewLayout. The button's listener is
        // cleared when it is hidden, so a rebind outside edit mode leaves no handler.
        if (status == 1) {
            removeButton.setVisibility(VISIBLE);
            removeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeButton.setVisibility(GONE);
            removeButton.setOnClickListener(null);
        }
        // The margin is set against the note container once the button's visibility is final.
        setRightMargin(removeButton, noteContainer);

        // The listener is replaced on every valid bind. defaultCallback is checked at tap time, so
        // it may be null or assigned later.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (defaultCallback != null) {
                    defaultCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }
}
