/*
 * Finds the notebook cid to use for a note type. Before the lookup, a pending preference
 * "sp_new_dynamic_note_book" is moved into the edit-record table: it is saved as a type-1
 * EditRecord for the current account, and the key is removed so this happens once. The stored
 * record for noteType then decides the result. When there is none, the moved preference value is
 * returned, or null if there was nothing to move.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;

import com.elnoren.mobile.note.EditRecord;
import com.elnoren.mobile.note.data.EditRecordDao;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;

/**
 * 动态类型专用的笔记本解析
 */
public class DynamicNoteBookResolver {
    public static String getNoteBookId(Context context, int noteType) {
        String noteBookCid = null;
        if (PreferenceUtils.contains(context, "sp_new_dynamic_note_book")) {
            noteBookCid = PreferenceUtils.getString(context, "sp_new_dynamic_note_book", "");
            EditRecord editRecord = new EditRecord();
            editRecord.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
            editRecord.setCid(noteBookCid);
            editRecord.setType(1);
            EditRecordDao.getInstance(context).save(editRecord);
            PreferenceUtils.remove(context, "sp_new_dynamic_note_book");
        }
        EditRecord editRecord = EditRecordDao.getInstance(context).queryRecord(noteType);
        if (editRecord != null) noteBookCid = editRecord.getCid();
        return noteBookCid;
    }
}
