/*
 * The setters fill the target list, then sendAll filters the targets and sends each attachment and
 * each body to every remaining target through ChatMessageSender. One shared callback counts the
 * answers down in an AtomicInteger, and finish posts a single result to the main thread. Each
 * setter replaces the list rather than adding to it, and sendAll reads the targets when it runs,
 * so the targets must be set before sending.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.task.TaskCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards attachments and message bodies to one or more chats. The callback hears, on the main thread, once all
 * sends have answered: RESULT_SUCCESS when every message went, RESULT_FAILED when one did not, RESULT_MUTED when a
 * target group only lets its owner speak, RESULT_SELF when the only target is the user's own chat.
 */
public class ForwardTask {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_MUTED = 6;
    public static final int RESULT_SELF = 7;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never null and always a copy owned here, so later changes to a caller's list do not reach
     * it.
     */
    private List<ConversationInfo> targets = new ArrayList<>();

    public ForwardTask(Context context) {
        this.context = context;
    }

    public void setTarget(ConversationInfo target) {
        targets = target == null ? new ArrayList<ConversationInfo>() : new ArrayList<>(Collections.singletonList(target));
    }

    public void setTargets(List<ConversationInfo> conversations) {
        targets = conversations == null ? new ArrayList<ConversationInfo>() : new ArrayList<>(conversations);
    }

    public void setConversations(List<ConversationInfo> conversations) {
        setTargets(conversations);
    }

    public void setTargetGroup(EMGroup group) {
        if (group == null) {
            setTarget(null);
            return;
        }
        List<GroupWrapper> groups = new ArrayList<>();
        groups.add(new GroupWrapper(group));
        // Goes through ConversationManager so the group becomes a ConversationInfo of the same
        // shape, and type, as other targets.
        setTargets(ConversationManager.getInstance(context).toConversations(groups));
    }

    public void setTargetPerson(ContactPersonInfo person) {
        setTarget(person == null ? null : ConversationManager.getInstance(context).toConversation(person));
    }

    /** The first target chat, or null. */
    public ConversationInfo getTarget() {
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * These entry points differ only in which lists they pass to sendAll; a null list means that
     * kind of content is skipped.
     */
    public void execute(List<Attachment> attachments, TaskCallback callback) {
        sendAll(attachments, null, callback);
    }

    public void forwardAttachments(List<Attachment> attachments, TaskCallback callback) {
        sendAll(attachments, null, callback);
    }

    public void sendAttachments(List<Attachment> attachments, TaskCallback callback) {
        sendAll(attachments, null, callback);
    }

    public void forwardMessages(List<ChatMessageBody> bodies, TaskCallback callback) {
        sendAll(null, bodies, callback);
    }

    public void sendBodies(List<ChatMessageBody> bodies, TaskCallback callback) {
        sendAll(null, bodies, callback);
    }

    public void forward(List<Attachment> attachments, List<ChatMessageBody> bodies, TaskCallback callback) {
        sendAll(attachments, bodies, callback);
    }

    public void forwardAttachmentsWithMessages(List<Attachment> attachments, List<ChatMessageBody> bodies,
                                               TaskCallback callback) {
        sendAll(attachments, bodies, callback);
    }

    /** Sends the attachments, then the bodies, to every target. */
    public void sendAll(List<Attachment> attachments, List<ChatMessageBody> bodies, final TaskCallback callback) {
        // The current IM user, compared with a group's owner and with the ids of single chats.
        String me = EMClient.getInstance().getCurrentUser();
        List<ConversationInfo> sendTo = new ArrayList<>();
        for (ConversationInfo target : targets) {
            if (target == null || TextUtils.isEmpty(target.getId())) {
                continue;
            }
            if (isGroup(target)) {
                EMGroup group = ChatManager.getLocalGroup(target.getId());
                // A muted group the user does not own stops the whole forward before anything is
                // sent, even to other targets. A group with no local copy is null, which
                // isSilentGroup reports as not silent, so it is sent to.
                if (ChatManager.isSilentGroup(group) && !TextUtils.equals(me, group.getOwner())) {
                    finish(callback, RESULT_MUTED);
                    return;
                }
            } else if (TextUtils.equals(me, target.getId())) {
                // Sending to oneself is reported only when it is the sole target; among several
                // targets the own chat is dropped. For example, targets [me, alice] send to alice
                // only.
                if (targets.size() == 1) {
                    finish(callback, RESULT_SELF);
                    return;
                }
                continue;
            }
            sendTo.add(target);
        }
        int attachmentCount = attachments == null ? 0 : attachments.size();
        int bodyCount = bodies == null ? 0 : bodies.size();
        // One answer is expected per message. For example, 3 targets with 2 attachments and 1 body
        // give 9.
        int total = sendTo.size() * (attachmentCount + bodyCount);
        // No usable targets or no content both end here and are reported as a failure.
        if (total == 0) {
            finish(callback, RESULT_FAILED);
            return;
        }
        // Shared by every send's callback, so both counters are atomic.
        final AtomicInteger pending = new AtomicInteger(total);
        final AtomicInteger failed = new AtomicInteger(0);
        EMCallBack each = new EMCallBack() {
            @Override
            public void onSuccess() {
                done();
            }

            @Override
            public void onError(int code, String error) {
                failed.incrementAndGet();
                done();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            // Only the answer that brings pending to 0 reports, so the callback hears once; a
            // single failure makes the result RESULT_FAILED.
            private void done() {
                if (pending.decrementAndGet() == 0) {
                    finish(callback, failed.get() == 0 ? RESULT_SUCCESS : RESULT_FAILED);
                }
            }
        };
        ChatMessageSender sender = new ChatMessageSender(context);
        for (ConversationInfo target : sendTo) {
            boolean group = isGroup(target);
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    // An attachment the sender refuses up front still counts as an answer, so
                    // pending can still reach 0.
                    if (!sender.sendAttachmentWithCallback(target.getId(), group, attachment, each)) {
                        each.onError(RESULT_FAILED, "attachment not sent");
                    }
                }
            }
            if (bodies != null) {
                for (ChatMessageBody body : bodies) {
                    // A new EMMessage is built for each pair of target and body, since each send
                    // addresses one chat.
                    EMMessage message = EMMessage.createSendMessage(body.getType());
                    message.addBody(body.getMessageBody());
                    sender.sendMessageWithCallback(target.getId(), group, message, each);
                }
            }
        }
    }

    private static boolean isGroup(ConversationInfo target) {
        // Every type other than the two single-person types counts as a group.
        return target.getType() != ConversationInfo.TYPE_CHAT_SINGLE && target.getType() != ConversationInfo.TYPE_PERSON;
    }

    /**
     * With a null callback the result is dropped; posting delivers it on the main thread,
     * whichever thread finished.
     */
    private void finish(final TaskCallback callback, final int result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPostExecute(result);
            }
        });
    }
}
