package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageItem;
import com.elnoren.mobile.chat.ChatRecordCallback;
import com.elnoren.mobile.chat.ui.ChatHistoryAdapter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a chat screen's message list (shared with its adapter) in step with the conversation: all messages on
 * open, older pages on pull, new ones after a send or an incoming message. While the screen is paused, reloads of
 * newer messages wait. Also sends messages and read acknowledgements for the chat screens.
 */
public class MessageListManager {
    private static final int PAGE_SIZE = 20;

    private final Context context;
    /** The list shown, of messages (chat screen) or of message items (chat room); the other is null. */
    private final List<EMMessage> messages;
    private final List<ChatMessageItem> items;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private EMConversation conversation;
    private ChatRecordCallback listener;
    private ListView listView;
    private volatile boolean onPause;

    private MessageListManager(Context context, List<EMMessage> messages, List<ChatMessageItem> items) {
        this.context = context;
        this.messages = messages;
        this.items = items;
    }

    /** Keeps a chat room's list of message items (FolderFragment's). */
    public MessageListManager(Context context, List<ChatMessageItem> items) {
        this(context, null, items);
    }

    /** Keeps a chat screen's list of messages. */
    public static MessageListManager forMessages(Context context, List<EMMessage> messages) {
        return new MessageListManager(context, messages, null);
    }

    private boolean isEmpty() {
        return messages != null ? messages.isEmpty() : items.isEmpty();
    }

    private String oldestId() {
        if (isEmpty()) {
            return null;
        }
        return messages != null ? messages.get(0).getMsgId() : items.get(0).message.getMsgId();
    }

    private void show(List<EMMessage> shown, boolean replace) {
        if (messages != null) {
            if (replace) {
                messages.clear();
            }
            messages.addAll(0, shown);
            return;
        }
        List<ChatMessageItem> wrapped = new ArrayList<>();
        for (EMMessage message : shown) {
            ChatMessageItem item = new ChatMessageItem();
            item.message = message;
            item.conversationId = conversation == null ? null : conversation.conversationId();
            item.time = message.getMsgTime();
            wrapped.add(item);
        }
        if (replace) {
            items.clear();
        }
        items.addAll(0, wrapped);
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public void setListener(ChatRecordCallback listener) {
        this.listener = listener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setOnPause(boolean onPause) {
        this.onPause = onPause;
    }

    /** Shows every message of the conversation and marks them read. */
    public void reloadAll() {
        if (conversation == null) {
            return;
        }
        final List<EMMessage> all = conversation.getAllMessages();
        conversation.markAllMessagesAsRead();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                show(all, true);
                refresh();
                scrollToBottom();
            }
        });
    }

    /** Shows the messages that arrived or were sent since; skipped while the screen is paused. */
    public void reloadNewer() {
        if (onPause) {
            return;
        }
        reloadAll();
    }

    /** Adds the page of messages before the oldest shown. */
    public void loadOlder() {
        if (conversation == null) {
            return;
        }
        String oldestId = oldestId();
        final List<EMMessage> older = conversation.loadMoreMsgFromDB(oldestId, PAGE_SIZE);
        if (older.isEmpty()) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                show(older, false);
                refresh();
            }
        });
    }

    public void scrollToBottom() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listView != null && !isEmpty()) {
                    listView.setSelection(listView.getCount() - 1);
                }
            }
        });
    }

    /** Sends a message again (a failed one, or one whose picture was edited); force sends even a sent one. */
    public void previewImageEdit(EMMessage message, boolean force) {
        if (message == null || (!force && message.status() == EMMessage.Status.SUCCESS)) {
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        sendMessageTo(context, message);
        reloadNewer();
    }

    /** Sends a message the screen built (its attachment is already in its body) and shows it. */
    public void sendMessage(EMMessage message, Attachment attachment, boolean force) {
        if (message == null) {
            return;
        }
        sendMessageTo(context, message);
        reloadNewer();
    }

    private void refresh() {
        if (listener != null) {
            listener.refreshList();
        } else if (listView != null && listView.getAdapter() instanceof ChatHistoryAdapter) {
            // This adapter builds its rows from the shared list only when asked to reload.
            ((ChatHistoryAdapter) listView.getAdapter()).reloadMessages();
        } else if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    /** Hands the message to the IM service. */
    public static void sendMessageTo(Context context, EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /** Tells the sender, off the main thread, that the message was read; the flag is set once that went. */
    public static void sendReadAckFor(Context context, final EMMessage message) {
        if (message == null || message.isAcked()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.setAcked(true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
