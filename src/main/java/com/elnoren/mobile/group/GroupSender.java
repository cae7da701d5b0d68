package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;

import java.util.List;
import java.util.UUID;

/**
 * Sends attachments (a group chat card, ...) to a group's board as a topic of their own, posted by TopicUploadTask;
 * the callback receives the TData the post answers.
 */
public class GroupSender {

    private static final GroupSender instance = new GroupSender();

    public static GroupSender getInstance() {
        return instance;
    }

    public void sendAttachments(Context context, Group group, Account account, List<Attachment> attachments,
                                TaskCallback callback) {
        TopicUploadParam param = new TopicUploadParam();
        param.setUuid(UUID.randomUUID().toString());
        param.setGroupBBSId(group.getBbsid());
        param.setPuid(account.getPuid());
        param.setAttachment(GsonProvider.getGson().toJson(attachments));
        TopicUploadTask task = new TopicUploadTask(context);
        task.setCallback(callback);
        task.execute(param);
    }
}
