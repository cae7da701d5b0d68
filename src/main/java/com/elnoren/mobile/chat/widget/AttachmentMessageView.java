/*
 * Shows an attachment inside a chat bubble with a background that depends on message direction.
 * bindAttachment takes a cached or new attachment view from AttachmentViewProvider and makes it
 * transparent. It widens the first child's padding by 5dp, on the left for received messages and
 * on the right for sent ones, and lays the matching background view over it. The click and
 * long-click setters forward to whichever attachment view exists at call time, so they must be
 * applied again after each bind.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewFactory;
import com.elnoren.mobile.attachment.AttachmentViewUnsupportedType;
import com.elnoren.mobile.chat.util.AttachmentViewProvider;
import com.elnoren.mobile.chat.util.AttachmentViewProvider.CachedAttachmentView;
import com.gartetor.util.DensityUtils;
import com.hyphenate.chat.EMMessage;

public class AttachmentMessageView extends RelativeLayout {

    /**
     * Created once per instance and re-added on every bind. removeAllViews in bindAttachment
     * detaches them first, so adding them again does not fail on a view that already has a parent.
     */
    private View sendBackground;
    private View receiveBackground;

    private AttachmentView attachmentView;

    public AttachmentMessageView(Context context) {
        super(context);
        initBackgrounds();
    }

    public AttachmentMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackgrounds();
    }

    private void initBackgrounds() {
        receiveBackground = new TextView(getContext());
        receiveBackground.setBackgroundResource(R.drawable.chat_im_attchment_from_bg_normal);
        receiveBackground.setClickable(false);

        sendBackground = new TextView(getContext());
        sendBackground.setBackgroundResource(R.drawable.chat_im_attachment_to_bg_normal);
        sendBackground.setClickable(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Width is the screen width minus 124dp. For example, with a screen 1080px wide and dp2px
        // giving 372px for 124dp, the view is 708px wide. This assumes layout params are already
        // set.
        int width = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 68f + 56f);
        getLayoutParams().width = width;
    }

    public void bindAttachment(Attachment attachment, EMMessage.Direct direct) {
        int extendPadding = DensityUtils.dp2px(getContext(), 5);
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
                    // A reused red-packet view refreshes its status here, since it skips
                    // createAttachmentView and its bindData call.
                    if(attachmentView instanceof AttachmentViewRedPacket) {
                        ((AttachmentViewRedPacket)attachmentView).updateStatus();
                    }
                } else {
                    createAttachmentView(attachment);
                    cachedView.setView(attachmentView);
                }
            } else {
                createAttachmentView(attachment);
            }
            attachmentView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            addView(attachmentView, layoutParams);

            // Assumes the attachment view has at least one child.
            View firstChild = attachmentView.getChildAt(0);

            int[] padding = null;
            // The base padding is cached in the entry on the first bind. A reused view still
            // carries the padding added on its previous bind, so re-reading it would grow the
            // padding each time. With a cached left padding of 10px and extendPadding of 15px,
            // every receive bind sets 25, whereas re-reading would give 25, then 40, then 55.
            if (cachedView != null) {
                if (cachedView.getBounds() == null) {
                    padding = new int[]{firstChild.getPaddingLeft(), firstChild.getPaddingTop(),
                        firstChild.getPaddingRight(), firstChild.getPaddingBottom()};
                    cachedView.setBounds(padding);
                }
                padding = cachedView.getBounds();
            } else {
                padding = new int[] {firstChild.getPaddingLeft(), firstChild.getPaddingTop(),
                    firstChild.getPaddingRight(), firstChild.getPaddingBottom()};
            }

            if (direct == EMMessage.Direct.RECEIVE) {
                firstChild.setPadding(padding[0] + extendPadding, padding[1], padding[2], padding[3]);
                // The background is added after the attachment view with the same full-size
                // params, so it is drawn above it.
                addView(receiveBackground, layoutParams);
            } else {
                firstChild.setPadding(padding[0], padding[1], padding[2] + extendPadding, padding[3]);
                addView(sendBackground, layoutParams);
            }
        }
    }

    /**
     * Only new views get a white first child and style 1; a reused cached view keeps the state it
     * was given when it was created.
     */
    private void createAttachmentView(Attachment attachment) {
        attachmentView = AttachmentViewFactory.createView(getContext(), attachment);
        if (attachmentView.getChildCount() > 0) {
            attachmentView.getChildAt(0).setBackgroundColor(Color.WHITE);
        }
        attachmentView.setStyle(1);
        attachmentView.setAttachment(attachment);
        attachmentView.bindData();
    }

    /**
     * Forwards to the current attachmentView when there is one. A later bind replaces that view,
     * so the listener has to be set again.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (attachmentView != null) {
            attachmentView.setOnClickListener(l);
        }
        super.setOnClickListener(l);
    }

    @Override
    public void setClickable(boolean clickable) {
        if (attachmentView != null) {
            attachmentView.setClickable(clickable);
        }
        super.setClickable(clickable);
    }

    /**
     * Wraps the listener so it receives attachmentView and the press is consumed. Unlike the other
     * setters, it does not check for null, so bindAttachment must run first.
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

    @Override
    public void setLongClickable(boolean longClickable) {
        if (attachmentView != null) {
            attachmentView.setLongClickable(longClickable);
        }
        super.setLongClickable(longClickable);
    }


}
