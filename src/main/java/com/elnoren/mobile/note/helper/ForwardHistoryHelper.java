/*
 * Loads forward histories of target type 2 from ForwardHistoryService and attaches to each one the
 * group or notebook decoded from its stored JSON. For a notebook, a local database copy with the
 * same cid is preferred over the JSON copy. After filling, entries whose notebook has operable 0
 * are dropped from the returned list; a null list from the service is returned as is.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.ForwardHistoryService;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;

import java.util.List;

public class ForwardHistoryHelper {

    public static List<ForwardHistory> getForwardHistories(Context context) {
        ForwardHistoryService service = new ForwardHistoryService();
        int[] types = {2};
        List<ForwardHistory> histories = service.getHistoriesByTypes(context, types, 8);
        if (histories != null) {
            // Walks backwards so remove(i) never shifts an index still to be visited; with 3
            // items, removing index 2 leaves indices 0 and 1 in place.
            for (int i = histories.size() - 1; i >= 0; i--) {
                ForwardHistory history = histories.get(i);
                fillHistoryTarget(history, context);
                NoteBook noteBook = history.getNoteBook();
                // Entries without a notebook, such as group targets, are kept.
                if (noteBook != null && noteBook.getOperable() == 0) {
                    histories.remove(i);
                }
            }
        }
        return histories;
    }

    /**
     * Fills the target only when it is not already set, so calling it again does nothing; type 1
     * decodes a Group, type 2 a NoteBook, and any other type is left unchanged.
     */
    private static void fillHistoryTarget(ForwardHistory history, Context context) {
        int type = history.getTargetType();
        if (type == 1) {
            if (history.getGroup() == null) {
                history.setGroup(GsonProvider.getGson().fromJson(history.getJson(), Group.class));
            }
        } else if (type == 2) {
            if (history.getNoteBook() == null) {
                NoteBook noteBook = GsonProvider.getGson().fromJson(history.getJson(), NoteBook.class);
                if (noteBook != null && !StringUtils.isEmpty(noteBook.getCid())) {
                    NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
                    // A local row wins so its fields, such as operable, come from the database;
                    // with an empty cid or no local row, the decoded notebook, possibly null, is
                    // used.
                    NoteBook localNoteBook = noteBookDao.getNoteBookByCid(noteBook.getCid());
                    if (localNoteBook != null) {
                        history.setNoteBook(localNoteBook);
                        return;
                    }
                }
                history.setNoteBook(noteBook);
            }
        }
    }

}
