/*
 * Renders a shared chat-group card with a multi-picture avatar, the group name, a fixed group
 * label and an optional remove button. bindData accepts only attachment types 23 and 30 that carry
 * group data, and resets the view for anything else. A click goes to the callback when one is set.
 * Otherwise it sends mission attachments to GroupAttachmentDispatcher, or opens
 * JoinChatMiddleActivity with the group's id, name and picture list.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.group.module.GroupAttachmentDispatcher;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

/**
 * 群消息的视图
 */
public class AttachmentViewChatGroup extends AttachmentView {
    private ConversationAvatar2 avatar;
    private TextView titleText;
    private TextView groupLabel;

    private LayoutInflater inflater;
    private Context context;

    private View rlContainer;
    private ImageView removeButton;

    /**
     * Exposes the container view that applyTheme gives a skinned background.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    private ViewGroup listContainer;

    public AttachmentViewChatGroup(Context context) {
        super(context);
        init(context);
    }

    public AttachmentViewChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.inflater.inflate(R.layout.attachment_view_chat_group, this, true);
        findViews(this);
    }

    private void findViews(View view) {
        avatar = (ConversationAvatar2) view.findViewById(R.id.ivImage);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        rlContainer = view.findViewById(R.id.rlcontainer);
        groupLabel = (TextView) view.findViewById(R.id.tvGroup);
        removeButton = (ImageView) findViewById(R.id.iv_remove);
        // Default cover; setStyle(1) swaps it for a different drawable.
        avatar.setCoverResource(R.drawable.fg_gray_group_head);
        listContainer = (ViewGroup) view.findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        boolean flag = false;
        if (attachment != null) {
            int type = attachment.getAttachmentType();
            // Only types 23 and 30 are displayed; the click handler still checks TYPE_MISSION
            // separately.
            flag = type == 23 || type == 30;
        }
        if (attachment == null || attachment.getAtt_chat_group() == null || !flag) {
            resetView();
        } else {
            AttChatGroup group = attachment.getAtt_chat_group();
            ArrayList<String> list = group.getListPic();
            // A null picture list falls back to the default group head. Visibility is set to
            // VISIBLE only when pictures exist.
            if (list == null) {
                avatar.setImageResource(R.drawable.ic_group_head_item);
            } else {
                avatar.setImage(list);
                avatar.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(group.getGroupName())) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(group.getGroupName());
                titleText.setVisibility(View.VISIBLE);
            }

            groupLabel.setText("群聊");

            initClickListener();

            setRightMargin(removeButton, listContainer);
            // A status of 1 from AttachmentView shows the remove button wired to notifyRemove; any
            // other value hides it and drops its listener.
            if (status == 1) {
                removeButton.setVisibility(VISIBLE);
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        notifyRemove();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                removeButton.setVisibility(GONE);
                removeButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Clears callback on every bind, so a callback only takes effect if it is set after bindData.
     * Without one, a click handles the attachment directly.
     */
    private void initClickListener() {
        callback = null;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onOperation(attachment);
                } else {
                    if(attachment.getAttachmentType() == Attachment.TYPE_MISSION) {
                        GroupAttachmentDispatcher.getInstance().dispatch(getContext(), attachment);
                    } else {
                        // The picture list can be null here; it is put into the bundle as it is.
                        AttChatGroup group = attachment.getAtt_chat_group();
                        Intent intent = new Intent(AttachmentViewChatGroup.this.context, JoinChatMiddleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("chatGroupId", group.getGroupId());
                        bundle.putString("chatGroupName", group.getGroupName());
                        bundle.putStringArrayList("picList", group.getListPic());
                        intent.putExtras(bundle);
                        AttachmentViewChatGroup.this.context.startActivity(intent);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void setStyle(int style) {
        super.setStyle(style);
        if (style == 1) {
            avatar.setCoverResource(R.drawable.fg_group_head);
        }
    }

    /**
     * Takes the skinned variants of the container background and the title colour from
     * NightModeHelper.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleText.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}
