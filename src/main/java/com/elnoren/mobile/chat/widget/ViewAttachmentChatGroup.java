/*
 * Renders a group chat shared in a course chat and opens it when tapped. bindAttachment accepts
 * chat-group or mission attachments that carry an AttChatGroup, fills the avatar and the group
 * name, and installs listeners when bindClick is set. Taps on a mission go to
 * GroupAttachmentDispatcher; other taps open a web page whose URL is built by
 * ApiUrls.addChatGroupUrl. The inherited from value changes the avatar shape, so it has to be set
 * before binding.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.module.GroupAttachmentDispatcher;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;

/**
 *  描述：课程聊天中分享的群聊
 */
public class ViewAttachmentChatGroup extends ViewAttachment {

    private LayoutInflater inflater;
    private GroupAvatar avatar;
    private ImageView tagIcon;
    private TextView titleView;
    private Context context;
    private TextView groupLabel;
    private View rlContainer;

    public ViewAttachmentChatGroup(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentChatGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public View getRlcontainer() {
        return rlContainer;
    }
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated without a parent, so the width and height come from lp below.
        rootView = inflater.inflate(R.layout.view_attachment_group, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);

        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        avatar = (GroupAvatar) rootView.findViewById(R.id.ivImage);
        tagIcon =  (ImageView) rootView.findViewById(R.id.ivGroupTag);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        rlContainer = rootView.findViewById(R.id.rlcontainer);
        groupLabel = (TextView) rootView.findViewById(R.id.tvGroup);
    }

    @Override
    public void bindAttachment(final Attachment att, boolean bindClick) {
        // Both TYPE_CHAT_GROUP and TYPE_MISSION are accepted, as long as the attachment carries a
        // chat group. Anything else hides the card and removes listeners left from an earlier
        // binding.
        if (att == null || (att.getAttachmentType() != Attachment.TYPE_CHAT_GROUP && att.getAttachmentType() != Attachment.TYPE_MISSION) || att.getAtt_chat_group() == null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            return;
        }
        final AttChatGroup chatGroup = att.getAtt_chat_group();
        rootView.setVisibility(View.VISIBLE);

        ArrayList<String> listPic = chatGroup.getListPic();
        // A null picture list shows the default group head; an empty list is still passed to
        // setImage.
        if (listPic == null) {
            avatar.setImageResource(R.drawable.ic_group_head_item);
        } else {
            avatar.setImage(listPic);
            // Cards from CODE_15 keep the avatar's default shape; all others use shape 4.
            if(from != CommonCodes.CODE_15) {
                avatar.setShape(4);
            }
            avatar.setVisibility(View.VISIBLE);
        }


        if (StringUtils.isEmpty(chatGroup.getGroupName())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(chatGroup.getGroupName());
            titleView.setVisibility(View.VISIBLE);
        }
        // The label is the fixed text "群聊" for both accepted types.
        groupLabel.setText("群聊");

        if (bindClick) {
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The type is read from the captured attachment when the tap happens, not when
                    // it is bound.
                    if(att.getAttachmentType() == Attachment.TYPE_MISSION){
                        GroupAttachmentDispatcher.getInstance().dispatch(getContext(), att);
                    }else {
                        WebViewerParams params = new WebViewerParams();
                        params.setUseClientTool(1);
                        // The first picture, if any, is used as the group image; with no pictures,
                        // null is passed.
                        String url = ApiUrls.addChatGroupUrl(chatGroup.getGroupId(), chatGroup.getGroupName(),
                                chatGroup.getListPic() != null && !chatGroup.getListPic().isEmpty() ? chatGroup.getListPic().get(0) : null);
                        params.setUrl(url);
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        context.startActivity(intent);
                    }

                }
            });

            // Installed only together with the click listener, and it consumes the long press.
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callbacks != null) {
                        callbacks.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 应用主题
     */
    public void applyTheme(){
        // Resolves the border and title colour for the current skin; callers must invoke it.
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context,R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}
