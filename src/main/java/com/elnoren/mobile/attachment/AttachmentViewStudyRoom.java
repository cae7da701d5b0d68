/*
 * Shows a study-room attachment as a card naming whose collection it is. After the constructor
 * inflates the layout and caches its views, bindData reads the room from the attachment and sets
 * the name line. Status decides whether the remove icon appears, and a tap anywhere on the card
 * hands the attachment to the callback. Without a room the card is reset.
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
import com.elnoren.mobile.resource.AttStudyRoom;
import com.gartetor.widget.CircleImageView;

public class AttachmentViewStudyRoom extends AttachmentView {

    private View studyRoomView;
    private ImageView removeView;
    private CircleImageView iconView;
    private TextView nameView;
    private ViewGroup containerView;

    public AttachmentViewStudyRoom(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewStudyRoom(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflated with attachToRoot true so the lookups below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.attachmet_view_study_room, this, true);
        studyRoomView = findViewById(R.id.study_room);
        iconView = (CircleImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        removeView = (ImageView) findViewById(R.id.iv_remove);
        containerView = (ViewGroup) findViewById(R.id.rlConatainer);
    }

    @Override
    public void bindData() {
        if (attachment == null || attachment.getAtt_bookroom() == null) {
            resetView();
            return;
        }

        AttStudyRoom room = attachment.getAtt_bookroom();
        // The user name is followed by a fixed suffix; by Java string concatenation a null name
        // would show as the text "null".
        nameView.setText(room.getUserName() + "的收藏");
        // Only status 1 shows the remove icon and binds notifyRemove; otherwise the icon is hidden
        // and its listener cleared before setRightMargin runs.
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

        bindClickListener();
    }

    /**
     * Set again on every bindData, replacing the previous listener; the click reads the attachment
     * and callback fields at tap time.
     */
    private void bindClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onOperation(attachment);
                }
            }
        });
    }
}
