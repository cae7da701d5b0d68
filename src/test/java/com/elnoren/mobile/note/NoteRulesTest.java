/*
 * Checks four note rules under Robolectric, so that Parcel and the application context are real. A
 * Note converted to a NoteInfo keeps its fields, a NoteInfo keeps them through a Parcel round
 * trip, server JSON with null rich-text fields still parses, and the attachment helper replaces
 * its selection instead of adding to it. The note() builder gives each case a Note with fixed
 * notebook and times, so each assertion can trace a value back to where it was set.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rules the note screens rest on: a local note becomes a NoteInfo with all its fields, a NoteInfo
 * keeps its reader fields through a parcel, and the editor's attachment helper tells a picker
 * which notes are still attached.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRulesTest {

    /**
     * Builds a Note whose content comes from its title ("text of Plan" for "Plan"), always in
     * notebook "book-1", created at 1000 and updated at 2000. The times differ so that an
     * assertion can tell which one was copied.
     */
    private static Note note(String cid, String title) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setContent("text of " + title);
        note.setNotebookCid("book-1");
        note.setCreateTime(1000L);
        note.setUpdateTime(2000L);
        return note;
    }

    @Test
    public void convertedNoteKeepsItsFieldsAndStartsWithoutReaderData() {
        NoteInfo info = NoteInfo.convertFromNote(note("n-1", "Plan"));

        assertEquals("n-1", info.getCid());
        assertEquals("Plan", info.getTitle());
        assertEquals("text of Plan", info.getContent());
        assertEquals("book-1", info.getNotebookCid());
        // The update time 2000 must come through, not the create time 1000.
        assertEquals(2000L, info.getUpdateTime());
        // A Note has no reader data, so a fresh conversion leaves the creator name null and the
        // praise count at zero.
        assertNull(info.getCreaterName());
        assertEquals(0, info.getPraise_count());
    }

    @Test
    public void parcelKeepsNoteAndReaderFields() {
        NoteInfo info = NoteInfo.convertFromNote(note("n-2", "Trip"));
        info.setCreaterName("Ann");
        info.setNotebookName("Travel");
        info.setIsPraise(1);
        info.setPraise_count(3);
        info.setReadPersonCount(9);

        // The reader fields are set only on the NoteInfo, so the parcel must carry them beyond
        // what convertFromNote filled in.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // writeToParcel leaves the parcel's position after the written data, so it is rewound to 0
        // before CREATOR reads; otherwise the read would start past the data.
        parcel.setDataPosition(0);
        NoteInfo copy = NoteInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("n-2", copy.getCid());
        assertEquals("Trip", copy.getTitle());
        assertEquals("Ann", copy.getCreaterName());
        assertEquals("Travel", copy.getNotebookName());
        assertEquals(1, copy.getIsPraise());
        assertEquals(3, copy.getPraise_count());
        assertEquals(9, copy.getReadPersonCount());
    }

    @Test
    public void serverNoteWithNullRichTextFieldsStillParses() {
        // All three rich-text fields are explicit JSON nulls, and the other fields are simply
        // missing.
        String json = "{\"cid\":\"n-3\",\"title\":\"Draft\",\"isRtf\":1,\"rtf_content\":null,\"describes\":null,\"logo\":null}";
        com.google.gson.Gson gson = com.elnoren.mobile.common.json.GsonProvider.getGson();

        // The same JSON must parse through the app's shared Gson as both a Note and a NoteInfo,
        // and each must still report its title through getEditorData.
        assertEquals("Draft", gson.fromJson(json, Note.class).getEditorData().getTitle());
        assertEquals("Draft", gson.fromJson(json, NoteInfo.class).getEditorData().getTitle());
    }

    /**
     * A minimal binder: any Note becomes exactly one TYPE_NOTE attachment, and its item class is
     * Note, the class later passed to getSelected.
     */
    private static final NoteAttachmentHelper.AttachmentBinder<Note> NOTE_BINDER =
            new NoteAttachmentHelper.AttachmentBinder<Note>() {
                @Override
                public List<Attachment> toAttachments(Note item) {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(Attachment.TYPE_NOTE);
                    return Collections.singletonList(attachment);
                }

                @Override
                public Class<Note> getItemClass() {
                    return Note.class;
                }
            };

    @Test
    public void pickerSelectionReplacesTheNotesAttachedBefore() {
        NoteAttachmentHelper helper = new NoteAttachmentHelper(RuntimeEnvironment.application);
        Note first = note("a", "A");
        Note second = note("b", "B");
        Note third = note("c", "C");
        List<Note> picked = new ArrayList<>();
        picked.add(first);
        picked.add(second);
        helper.attachAll(picked, NOTE_BINDER);
        // The second attachAll call must replace the first pick, not add to it. Afterwards only
        // note "c" is selected and the helper holds a single attachment.
        helper.attachAll(Collections.singletonList(third), NOTE_BINDER);

        ArrayList<Note> selected = helper.getSelected(Note.class, Attachment.TYPE_NOTE);
        assertEquals(1, selected.size());
        assertEquals("c", selected.get(0).getCid());
        assertEquals(1, helper.getAttachments().size());
        // The same item class asked for under a different type value finds nothing.
        assertTrue(helper.getSelected(Note.class, 10).isEmpty());

        helper.clear();
        // clear empties the helper, so isEmpty reports true.
        assertTrue(helper.isEmpty());
    }
}
