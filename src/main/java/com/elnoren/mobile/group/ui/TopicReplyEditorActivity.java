package com.elnoren.mobile.group.ui;

import android.net.Uri;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.dao.TopicReplyCacheDao;
import com.elnoren.mobile.note.ui.TopicReplyEditActivity;
import com.elnoren.study.account.AccountManager;

import java.util.List;

/**
 * Writes or edits a reply to a group topic (the "args" bundle: "topic", "parentReply",
 * "editReply", "group", "inputType", ...). The reply goes to the topic's reply endpoint; once it is
 * sent, the topic's unsent reply is dropped.
 */
public class TopicReplyEditorActivity extends TopicReplyEditActivity {

    static final String ADD_REPLY_URL = "http://group.example/apis/topic/addReply";
    static final String UPDATE_REPLY_URL = "http://group.example/apis/topic/updateReply";

    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        topic = args != null ? (Topic) args.getParcelable("topic") : null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getSubmitUrl() {
        Uri.Builder builder = Uri.parse(editReply != null ? UPDATE_REPLY_URL : ADD_REPLY_URL).buildUpon()
                .appendQueryParameter("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        if (topic != null) {
            builder.appendQueryParameter("topicId", String.valueOf(topic.getId()))
                    .appendQueryParameter("topicUuid", topic.getUuid())
                    .appendQueryParameter("bbsid", topic.getBbsid());
        }
        if (parentReply != null) {
            builder.appendQueryParameter("parentId", String.valueOf(parentReply.getId()));
        }
        if (editReply != null) {
            builder.appendQueryParameter("replyId", String.valueOf(editReply.getId()));
        }
        return builder.build().toString();
    }

    /**
     * The packet travels as the reply's attachment; the reply list shows it from there.
     */
    @Override
    protected void onRedPacketAttached(AttRedPacket rp, ReplyResult result) {
    }

    /**
     * The reply is sent: the topic's unsent reply is dropped.
     */
    @Override
    protected void applyAttachments(List<Attachment> attachments) {
        if (topic != null) {
            new TopicReplyCacheDao(this).deleteCache(String.valueOf(topic.getId()));
        }
    }
}
