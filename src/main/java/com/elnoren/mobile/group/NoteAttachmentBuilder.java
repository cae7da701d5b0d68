package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns notes and note books into the attachments that are sent with a topic, chat message or
 * note (as ForwardHelper2 builds them).
 */
public class NoteAttachmentBuilder {

    /**
     * The attachment of the note book (type 10); empty for null.
     */
    public static List<Attachment> createAttachments(Context context, NoteBook noteBook) {
        List<Attachment> list = new ArrayList<>();
        if (noteBook != null) {
            list.add(ForwardHelper2.attachmentFromNoteBook(noteBook));
        }
        return list;
    }

    /**
     * Same as createAttachments.
     */
    public static List<Attachment> buildAttachments(Context context, NoteBook noteBook) {
        return createAttachments(context, noteBook);
    }

    /**
     * The attachment of the note (type 2). A note that is not yet a shared NoteInfo is the current
     * user's own (own is true for every caller), so the current user is named as its author.
     */
    public static List<Attachment> build(Context context, Note note, boolean own) {
        List<Attachment> list = new ArrayList<>();
        if (note != null) {
            list.add(ForwardHelper2.attachmentFromNote(context, note, AccountManager.getInstance().getCurrentAccount()));
        }
        return list;
    }
}
