/*
 * Adapts the shared item list to ChatRecordItemView rows, reusing recycled rows and setting the
 * callback, the choice mode and the item again on every call. The setters only store values, which
 * take effect the next time the list asks for views, for example after notifyDataSetChanged.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ChatRecordCallback;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * The rows of a chat room: the message list manager's items (shared, so its reloads show on notify), each a
 * ChatRecordItemView told the room's callback. The user's own messages carry the user's picture; others the
 * sender's as the room knows them.
 */
public class ChatHistoryAdapter2 extends BaseAdapter {

    private final Context context;
    /**
     * Kept by reference, and getCount and getView read it live, so whoever owns it should change
     * it on the main thread and then notify this adapter.
     */
    private final List<ChatMessageItem> items;
    private ChatRecordCallback chatRecordCallback;
    private String myPicUrl;
    private boolean choiceMode;

    public ChatHistoryAdapter2(Context context, List<ChatMessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setChatRecordCallback(ChatRecordCallback chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    public void setMyPicUrl(String myPicUrl) {
        this.myPicUrl = myPicUrl;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a message when items are inserted or removed
        // above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a ChatRecordItemView, since the cast below relies on it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView itemView = (ChatRecordItemView) convertView;
        // These are set again on each bind because a recycled row may still hold the values of the
        // row it showed before.
        itemView.setChatRecordCallback(chatRecordCallback);
        itemView.setChoiceModel(choiceMode);
        ChatMessageItem item = items.get(position);
        itemView.bind(item);
        EMMessage message = item.message;
        // Items without a message keep only what bind set: no picture or sender name is applied.
        if (message == null) {
            return convertView;
        }
        if (message.direct() == EMMessage.Direct.SEND) {
            itemView.setPicUrl(myPicUrl);
        } else if (chatRecordCallback != null) {
            // The sender is looked up by the message's from id; when no contact is found the
            // picture is left untouched, but the name is still set from the callback's own answer.
            ContactPersonInfo sender = chatRecordCallback.getPersonInfo(message.getFrom());
            if (sender != null) {
                itemView.setPicUrl(sender.getPic());
            }
            itemView.setUserName(chatRecordCallback.getSenderName(message));
        }
        return convertView;
    }
}
