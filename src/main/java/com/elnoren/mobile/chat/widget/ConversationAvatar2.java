package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.mobile.group.ui.GroupAvatar;

/**
 * The avatar of a conversation: one picture, or the tiled pictures of a group's members (as GroupAvatar draws
 * them), with an optional cover drawn over it (the frame of a group head).
 */
public class ConversationAvatar2 extends GroupAvatar {
    private ImageView coverView;

    public ConversationAvatar2(Context context) {
        super(context);
    }

    public ConversationAvatar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationAvatar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws the drawable over the avatar; 0 removes the cover. */
    public void setCoverResource(int resId) {
        if (coverView == null) {
            if (resId == 0) {
                return;
            }
            coverView = new ImageView(getContext());
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(coverView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (resId == 0) {
            coverView.setImageDrawable(null);
        } else {
            coverView.setImageResource(resId);
            coverView.bringToFront();
        }
    }
}
