/*
 * Turns a caller's list of IM messages into time-ordered chat rows and draws each row with its
 * sender's name and picture. Rows exist only after reloadMessages; until then getCount reports
 * zero. reloadMessages copies and sorts the messages, decides for each row whether it shows a
 * timestamp, and then redraws. While a row is drawn, senderOf finds the sender in the senders
 * cache, then in the contact store. If the sender is in neither, it starts a load whose callback
 * fills the cache and redraws the list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader2;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：显示聊天记录Adapter
 */
public class ChatHistoryAdapter extends BaseAdapter {
    /**
     * One minute in milliseconds. A message that follows the previous one by at most this much
     * hides its time.
     */
    private final static long GROUP_INTERVAL_MS = 1 * 60 * 1000;
    /**
     * Kept by reference. Later changes to the caller's list show only after the next
     * reloadMessages.
     */
    private List<EMMessage> messages;
    /**
     * Null until the first build; getCount treats null as an empty list.
     */
    private List<ChatMessageItem> items;
    /** The senders, as found stored or loaded: a row's draw looks each up once. */
    private final Map<String, ContactPersonInfo> senders = new HashMap<>();
    /**
     * Time of the last message handled by buildItems, or zero before any. It is kept across
     * builds, so the first message of a rebuild is compared with the last message of the previous
     * build.
     */
    private long lastMsgTime = 0;


    public ChatHistoryAdapter(List<EMMessage> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        if (null == items)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // The layout's root must be a ChatRecordItemView, because the view is cast to one just
            // below.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView itemView = (ChatRecordItemView) convertView;
        ChatMessageItem itemInfo = items.get(position);
        EMMessage msg = itemInfo.message;
        itemView.bind(itemInfo);
        // Rows without a message skip the sender fields.
        if (null == msg) {
            return convertView;
        }

        // The user's own rows show the user's picture; the others, their sender.
        if (msg.direct() == EMMessage.Direct.SEND) {
            // For the user's own messages only the picture is set here; the name is left as bind
            // set it.
            itemView.setPicUrl(AccountManager.getInstance().getCurrentAccount().getPic());
            return convertView;
        }
        ContactPersonInfo sender = senderOf(parent.getContext(), msg);
        itemView.setUserName(sender.getShowName(parent.getContext()));
        itemView.setPicUrl(sender.getPic());
        return convertView;
    }

    /** The stored contact who sent the message; while unknown, the bare IM user, and the rows are drawn again once he is loaded. */
    private ContactPersonInfo senderOf(Context context, EMMessage msg) {
        // The sender's IM user id keys the cache, the store lookup and the load.
        final String uid = msg.getFrom();
        ContactPersonInfo sender = senders.get(uid);
        if (sender == null) {
            sender = ContactPersonInfoDao.getInstance(context).getPersonByUid(uid);
        }
        // A contact found in the store is cached, so later draws of rows from the same sender skip
        // the store.
        if (sender != null) {
            senders.put(uid, sender);
            return sender;
        }
        // A contact missing from both starts a load. Each draw before the load returns starts
        // another one. When a load returns, its callback caches the contact and redraws, and the
        // next getView takes it from the cache.
        ContactInfoLoader2.getInstance(context).loadPerson(uid, loaded -> {
            senders.put(uid, loaded);
            notifyDataSetChanged();
        });
        // The placeholder shows the uid as its name and is not cached, so the lookups are tried
        // again on the next draw.
        sender = new ContactPersonInfo();
        sender.setUid(uid);
        sender.setName(uid);
        return sender;
    }

    public void reloadMessages() {
        buildItems(messages);
        notifyDataSetChanged();
    }

    private void buildItems(List<EMMessage> messages) {
        ArrayList<ChatMessageItem> items = new ArrayList<>();
        // Sorting a copy leaves the caller's list in its own order.
        List<EMMessage> sortMessages = new ArrayList<EMMessage>(messages);
        sortByTime(sortMessages);
        for (EMMessage message : sortMessages) {
            ChatMessageItem item = new ChatMessageItem();
            item.message = message;
            // Worked example, with t the previous message's time. A message at t+30000 gives 30000
            // ≤ 60000, so its time is hidden. A message at t+90000 shows its time. A message at
            // exactly t fails the strict "<" test and falls to the else branch, so its time is
            // shown.
            if (lastMsgTime != 0
                    && lastMsgTime < message.getMsgTime()
                    && message.getMsgTime() - lastMsgTime <= GROUP_INTERVAL_MS) {
                item.showTime = false;
            } else {
                if(message.getMsgTime() == 0)
                    item.showTime = false;
                else
                    item.showTime = true;
            }
            items.add(item);
            // Updated for every message, hidden or not, so gaps are measured between neighbours.
            // With messages at t, t+50 s and t+100 s, only the first shows its time.
            lastMsgTime = message.getMsgTime();
        }
        this.items = items;
    }

    private void sortByTime(List<EMMessage> messages) {
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage msg1, EMMessage msg2) {
                // Ascending by send time. Comparing the times directly avoids the overflow that
                // casting a long difference to int could cause. Collections.sort is stable, so
                // messages with equal times keep their source order.
                if (msg1.getMsgTime() == msg2.getMsgTime()) {
                    return 0;
                }
                return msg1.getMsgTime() < msg2.getMsgTime() ? -1 : 1;
            }
        });
    }

}
