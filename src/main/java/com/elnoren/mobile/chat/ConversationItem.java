/*
 * Wraps either a conversation or a notice so both can share one list and sort by time, newest
 * first.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.notify.NoticeInfo;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天订阅记录
 */
public class ConversationItem implements Comparable {
    public EMConversation conversation;
    public NoticeInfo notice;

    /**
     * Raw Comparable, so any argument that is not a ConversationItem throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareTime((ConversationItem) o);
    }

    public ConversationItem(EMConversation conversation) {
        super();
        this.conversation = conversation;
    }

    public ConversationItem(NoticeInfo notice) {
        super();
        this.notice = notice;
    }

    /**
     * A set conversation wins over a notice; an empty conversation, or neither set, gives 0.
     */
    public long getSortTime() {
        if (conversation != null) {
            EMMessage message = conversation.getLastMessage();
            return message != null ? message.getMsgTime() : 0;

        } else if (notice != null) {
            return notice.getInsertTime();
        }
        return 0;
    }

    /**
     * Reversed order: times 200 against 100 give -1, so newer items come first.
     */
    public int compareTime(ConversationItem account) {
        if (this.getSortTime() == account.getSortTime()) {
            return 0;
        } else {
            return (this.getSortTime() > account.getSortTime() ? -1 : 1);
        }

    }
}
