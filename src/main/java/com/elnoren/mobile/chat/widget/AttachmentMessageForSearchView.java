/*
 * Hosts one attachment view for a search result row, reusing a cached view from
 * AttachmentViewProvider when that view is free. setAttachment swaps the single child.
 * setOnLongClickListener forwards long presses from that child, so setAttachment must run before a
 * listener is set.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewFactory;
import com.elnoren.mobile.attachment.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.util.AttachmentViewProvider;
import com.elnoren.mobile.chat.util.AttachmentViewProvider.CachedAttachmentView;

public class AttachmentMessageForSearchView extends RelativeLayout {

    private AttachmentView attachmentView;

    public AttachmentMessageForSearchView(Context context) {
        super(context);
        initView();
    }

    public AttachmentMessageForSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
    }

    /**
     * Clears the previous child first. A cached view is reused only when it has no parent, because
     * a View already attached elsewhere cannot be added again. Otherwise a new view is built and
     * stored back in the cache entry. For a null attachment, attachmentView holds an
     * unsupported-type view, but no child is added.
     */
    public void setAttachment(Attachment attachment) {
        attachmentView = null;
        removeAllViews();
        if (attachment == null) {
            attachmentView = new AttachmentViewUnsupportedType(getContext());
        } else {
            CachedAttachmentView cachedView = AttachmentViewProvider.getInstance().findEntry(attachment);
            if (cachedView != null) {
                View temp = cachedView.getView();
                if (temp != null && temp.getParent() == null) {
                    attachmentView = (AttachmentView) temp;
                } else {
                    createAttachmentView(attachment);
                    cachedView.setView(attachmentView);
                }
            } else {
                createAttachmentView(attachment);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            addView(attachmentView, layoutParams);
        }
    }

    private void createAttachmentView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        attachmentView.setAttachment(attachment);
        attachmentView.bindData();
    }

    /**
     * The wrapper passes attachmentView to the listener instead of the pressed child, and always
     * returns true so the press is consumed. attachmentView is used without a null check, so
     * setAttachment must be called first.
     */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (listener == null) {
            attachmentView.setOnLongClickListener(null);
        } else {
            attachmentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(attachmentView);
                    return true;
                }
            });
        }
    }
}
