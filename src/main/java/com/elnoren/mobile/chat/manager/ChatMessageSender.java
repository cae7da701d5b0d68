/*
 * Builds chat messages and hands them to the message list for sending. Text, attachment and batch
 * senders all end in sendMessageWithCallback, which sets target, chat type and status, compresses
 * images, wraps the caller's callback, tags the sender's puid, and records the message for read
 * tracking and analytics. An attachment goes out as a text message whose body is its bracketed
 * label and whose "attachment" attribute holds its JSON. Course attachments with msgStatus 1 are
 * instead saved locally as tip or attachment messages and never sent.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.util.MsgReadStatusManager;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;

@NBSInstrumented
public class ChatMessageSender extends ContextHolder {

    public ChatMessageSender(Context context) {
        super(context);
    }

    public boolean sendMessage(String dest, boolean isGroup, EMMessage message) {
        return this.sendMessageWithCallback(dest, isGroup, message, null);
    }

    public boolean sendMessageWithCallback(String dest, boolean isGroup, final EMMessage message, final EMCallBack callback) {
        // Only group chats set a type here; otherwise the message keeps the type it already has.
        if (isGroup) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(dest);
        message.setStatus(EMMessage.Status.INPROGRESS);
        // Unless the original is requested, the image's local url is replaced by a compressed file
        // before sending.
        if(message.getBody() instanceof EMImageMessageBody) {
            EMImageMessageBody body = (EMImageMessageBody) (message.getBody());
            if (!body.isSendOriginalImage()) {
                body.setLocalUrl(ImageCompressUtil.compressImageFile(body.getLocalUrl()));
            }
        }

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // On success the chatting screen is notified first, then the caller; errors and
                // progress reach only the caller.
                ChattingActivity.onMessageSendSuccess(context, message);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });

        // Needs a logged-in account; its puid travels with every message sent through here.
        message.setAttribute("fromPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        MessageListManager.sendMessageTo(context, message);
        MsgReadStatusManager.getInstance().addSentMessage(message);
        MobclickAgent.onEvent(context, "sendMessage");
        // True once the message is handed off; send failures surface only through the callback.
        return true;
    }

    public void sendTextMessage(String dest, boolean isGroup, String msg) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody(msg);
        message.addBody(textBody);
        sendMessage(dest, isGroup, message);
    }
    
    public boolean sendAttachmentText(String dest, boolean isGroup, String attJson, String label, EMCallBack callback) {
    	EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody textBody = new EMTextMessageBody("[" + label + "]");
        message.addBody(textBody);
        
        try {
			// If the JSON does not parse, the error is printed and the message is still sent,
			// carrying only the label text.
			message.setAttribute("attachment", NBSJSONObjectInstrumentation.init(attJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return sendMessageWithCallback(dest, isGroup, message, callback);
    }
    
    public boolean sendAttachment(String dest, boolean isGroup, Attachment attachment) {
        return sendAttachmentWithCallback(dest, isGroup, attachment, null);
    }

    public boolean sendAttachmentWithCallback(String dest, boolean isGroup, Attachment attachment, EMCallBack callback) {
        if (attachment == null) {
            return false;
        }

        if(attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            // **********课程消息**********
            AttChatCourse course = attachment.getAtt_chat_course();
            if(course == null) {
                return false;
            }
            // 直接入库，不发送
            if(course.getMsgStatus() == 1) {
                EMMessage msg;
                if(course.getType() == 2) {// type=2，按普通文本提示处理
                    String text = course.getTitle();
                    if(!TextUtils.isEmpty(course.getSubTitle())) {
                        // Title "Lesson" and subtitle "Part 2" give the tip text "Lesson\nPart 2".
                        text += "\n" + course.getSubTitle();
                    }
                    msg = createTipMessage(dest, text);
                } else {
                    msg = createAttachmentMessage(dest, attachment);
                }

                ChatManager.saveMessage(msg);
                return true;
            }
        }





        Gson gson = GsonProvider.getGson();
        // Serializes the whole attachment with the shared Gson; this JSON becomes the message's
        // attachment attribute.
        String json = !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment);
        return sendAttachmentText(dest, isGroup, json, attachment.getTypeLabel(), callback);
    }

    /**
     * 一般文本提示消息
     */
    private EMMessage createTipMessage(String dest, String content) {
        ChatMessageTip messageTip = new ChatMessageTip();
        messageTip.setMsg(content);

        // Built as a received message with a single-space body; the text shown travels in the
        // chatMessageTip attribute.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody(" ");
        try {
            Gson g = GsonProvider.getGson();
            message.setAttribute("chatMessageTip", NBSJSONObjectInstrumentation.init(
                    !(g instanceof Gson) ? g.toJson(messageTip) : NBSGsonInstrumentation.toJson(g, messageTip)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(txtBody);
        message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        message.setTo(dest);
        // Always marked as group chat, since this method gets no isGroup flag.
        message.setChatType(EMMessage.ChatType.GroupChat);
        // Stamped with the device clock because it is only saved locally and never sent.
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

    public boolean sendAttachments(String dest, boolean isGroup, List<Attachment> attachments) {
        if(attachments == null || attachments.isEmpty()) {
            // A null or empty list counts as failure.
            return false;
        }

        boolean isSuccess = true;
        for (Attachment attachment : attachments) {
            // Keeps sending after a failure and returns false if any attachment failed; course
            // messages stored locally count as success.
            if(!sendAttachment(dest, isGroup, attachment)) {
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    /**
     * 创建附件消息
     */
    private EMMessage createAttachmentMessage(String dest, Attachment attachment) {
        // Only saved locally by the course path; the body text is fixed and the attachment JSON
        // carries the content.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody txtBody = new EMTextMessageBody("欢迎使用");

        try {
            Gson gson = GsonProvider.getGson();
            message.setAttribute("attachment", NBSJSONObjectInstrumentation.init(
                    !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(txtBody);
        message.setFrom(AccountManager.getInstance().getCurrentAccount().getUid());
        message.setTo(dest);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setMsgTime(System.currentTimeMillis());
        return message;
    }

}
