package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;

/**
 * Writes a reply to a note, or a comment on one of its replies: the reply editor opened with the
 * note ("noteInfo"), the reply answered ("parentReply") or the reply edited ("editReply") in its
 * "args" bundle. The new or edited reply comes back as the "reply" extra.
 */
public class NoteReplyEditorActivity extends TopicReplyEditActivity {

    private static final String NOTE_REPLY_URL = "http://notes.example/apis/note/addNoteReply";

    private NoteInfo noteInfo;

    @Override
    protected boolean readArguments(Bundle args) {
        noteInfo = args.getParcelable("noteInfo");
        return super.readArguments(args);
    }

    /** The note's reply address, with the note and the reply answered or edited. */
    @Override
    protected String getSubmitUrl() {
        Uri.Builder builder = Uri.parse(NOTE_REPLY_URL).buildUpon();
        if (noteInfo != null) {
            builder.appendQueryParameter("noteCid", noteInfo.getCid());
        }
        if (parentReply != null) {
            builder.appendQueryParameter("parentId", String.valueOf(parentReply.getId()));
        }
        if (editReply != null) {
            builder.appendQueryParameter("replyId", String.valueOf(editReply.getId()));
        }
        return builder.build().toString();
    }

    /** A red packet sent with a note reply is the server's to hand out; the note shows nothing more. */
    @Override
    protected void onRedPacketAttached(AttRedPacket rp, ReplyResult result) {
    }

    /** The attachments travel with the reply itself; the note keeps none of its own. */
    @Override
    protected void applyAttachments(List<Attachment> attachments) {
    }
}
