package com.elnoren.mobile.chat.manager;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages picked in a chat's choice mode (to forward or delete them together), in the order they were
 * picked, each with the attachment it shows. Rows read their checked state from here, so it survives recycling.
 */
public class SharedPrefsUtil {
    private static final SharedPrefsUtil instance = new SharedPrefsUtil();

    private final Map<String, EMMessage> messages = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();

    private SharedPrefsUtil() {
    }

    public static SharedPrefsUtil getInstance() {
        return instance;
    }

    public synchronized boolean isSelected(String msgId) {
        return msgId != null && messages.containsKey(msgId);
    }

    /** Picks the message; false (not picked) for a message without an id. */
    public synchronized boolean add(EMMessage message, Attachment attachment) {
        if (message == null || TextUtils.isEmpty(message.getMsgId())) {
            return false;
        }
        messages.put(message.getMsgId(), message);
        if (attachment != null) {
            attachments.put(message.getMsgId(), attachment);
        }
        return true;
    }

    public synchronized void remove(String msgId) {
        messages.remove(msgId);
        attachments.remove(msgId);
    }

    public synchronized List<EMMessage> getSelectedMessages() {
        return new ArrayList<>(messages.values());
    }

    public synchronized Attachment getAttachment(String msgId) {
        return attachments.get(msgId);
    }

    public synchronized int size() {
        return messages.size();
    }

    /** Leaves choice mode: nothing is picked. */
    public synchronized void clear() {
        messages.clear();
        attachments.clear();
    }
}
