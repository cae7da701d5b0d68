/*
 * Holds the views of one row in the attachment search results and fills them in bind from a
 * ChatRecordSearchByAttachmentBean. When the bean carries a contact, that contact's picture and
 * shown name are used. Otherwise the row gets the bean's title and a null image. The time view is
 * hidden when the formatted timestamp is empty. The attachment is handed on to the attachment
 * view.
 */
package com.elnoren.mobile.chat.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ChatRecordSearchByAttachmentBean;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.chat.widget.AttachmentMessageForSearchView;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;

public class ChatRecordSearchHolder {
    private ConversationAvatar2 avatarView;
    private TextView nameView;
    private TextView timeView;
    private AttachmentMessageForSearchView attachmentView;

    /**
     * Looks up the views once per row. The row layout must have these ids, with views of the cast
     * types.
     */
    public ChatRecordSearchHolder(View view) {
        avatarView = (ConversationAvatar2) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tvName);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        attachmentView = (AttachmentMessageForSearchView) view.findViewById(R.id.viewAttachment);
    }

    public AttachmentMessageForSearchView getAttachmentView() {
        return attachmentView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public ConversationAvatar2 getAvatarView() {
        return avatarView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void bind(ChatRecordSearchByAttachmentBean searchBean) {
        // Stays null when the result has no contact, so the avatar view receives a null image.
        String avatar = null;
        String name = searchBean.getTitle();
        // 两种结果集，一种有searchBean.getContactPerson()，另一种没有。
        if (searchBean.getContactPerson() != null) {
            avatar = searchBean.getContactPerson().getPic();
            name = searchBean.getContactPerson().getShowName();
        }
        avatarView.setImage(avatar);
        nameView.setText(name);
        String timeText = TimeFormatUtil.formatTime(searchBean.getTimestamp(), timeView.getContext());
        // The time view is set back to VISIBLE in the other branch because a row that was hidden
        // for one result can be reused for another.
        if (TextUtils.isEmpty(timeText)) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(timeText);
            timeView.setVisibility(View.VISIBLE);
        }
        attachmentView.setAttachment(searchBean.getAttachment());
    }
}
