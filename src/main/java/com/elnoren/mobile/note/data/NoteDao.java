/*
 * Stores notes for the signed-in account in the SQLite table note2 and reads them back as Note
 * objects. Reads build a selection from edit_status codes and, in most queries, the current user
 * id, then map rows through one of two row mappers. Writes turn a Note into ContentValues with
 * buildNoteValues, keep editor data in EditorDataStore, and usually first copy the row into the
 * note_his history table. Mutating methods lock on the single shared instance, and saveNoteList
 * also runs its inserts, updates and image saves inside one database transaction.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.libhtmleditor.store.EditorDataStore;
import com.elnoren.mobile.CrashHandler;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dao.BaseNoteDao;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.helper.AttachmentCodec;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One shared instance per process, obtained through getInstance; synchronized (this) blocks in its
 * write methods serialize writes made through it.
 */
@NBSInstrumented
public class NoteDao extends BaseNoteDao {

    /**
     * Set once by the first getInstance call and kept for the life of the process.
     */
    private static NoteDao instance;
    /**
     * Application context taken from getInstance, used only to reach EditorDataStore.
     */
    private Context context;
    /**
     * Used by saveNoteImage to read and write image rows on the database handle the caller passes
     * in.
     */
    private NoteImageDao imageDao;

    /**
     * Light mapper for list queries: attachment and temp attachment are kept only as strings and
     * are never parsed into Attachment objects.
     */
    public final static RowMapper<Note> noteMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toNote(cursor);
        }

        public Note toNote(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));

            // sort is stored as text; a null or non-numeric value makes parseDouble throw, and the
            // catch leaves 0, so "12.5" gives 12.5 and null gives 0.0.
            double sort = 0d;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachment = getString(cursor, "attachment");
            // Both an empty value and the literal text "null" clear the attachments; if decoding
            // fails, the raw stored text is kept as the attachment string.
            if (!"null".equals(attachment) && !TextUtils.isEmpty(attachment)) {
                try {
                    String attachmentStr = AttachmentCodec.decode(attachment);
                    attachment = attachmentStr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachment);
            } else {
                note.setAttachments(null);
            }
            String tempAttachment = getString(cursor, "temp_attachment");
            // Only the literal text "null" becomes null here; an empty string is kept as an empty
            // string.
            if (!"null".equals(tempAttachment)) {
                note.setTempAttachment_str(tempAttachment);
            } else {
                note.setTempAttachment_str(null);
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            return note;
        }
    };

    /**
     * Full mapper used by getNoteByCid and getNotesToUpload; besides the strings it also parses
     * attachment and temp attachment JSON into Attachment objects.
     */
    public final static RowMapper<Note> noteFullMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toNote(cursor);
        }

        public Note toNote(Cursor cursor) throws SQLiteException {
            Note note = new Note();
            note.setContent(getString(cursor, "content"));
            note.setTitle(getString(cursor, "title"));
            note.setCreateTime(getLong(cursor, "create_time"));
            note.setUpdateTime(getLong(cursor, "update_time"));
            note.setCid(getString(cursor, "local_id"));
            note.setNotebookCid(getString(cursor, "notebook_local_id"));
            note.setVersion(getInt(cursor, "version_code"));
            note.setEditStatus(getInt(cursor, "edit_status"));
            note.setTop(getInt(cursor, "stick"));
            note.setType(getInt(cursor, "type"));

            double sort = 0d;
            try {
                sort = Double.parseDouble(getString(cursor, "sort"));
            } catch (Exception e) {
            }
            note.setSort(sort);
            note.setEditorId(getString(cursor, "editor_data_id"));
            String attachment = getString(cursor, "attachment");
            // Unlike noteMapper, an empty or "null" attachment skips setAttachments entirely, so
            // the Note keeps whatever its constructor set.
            if (!TextUtils.isEmpty(attachment) && !"null".equals(attachment)) {
                try {
                    String attachmentStr = AttachmentCodec.decode(attachment);
                    attachment = attachmentStr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                note.setAttachments(attachment);
            }
            // Checks the decoded string again; if decoding failed, the raw stored text is what
            // gets handed to the JSON parser.
            if (!TextUtils.isEmpty(attachment) && !"null".equals(attachment)) {
                note.setAttachment(Attachment.getAttachmentsFromJson(attachment));
            }
            String tempAttachment = getString(cursor, "temp_attachment");
            if (!"null".equals(tempAttachment)) {
                note.setTempAttachment_str(tempAttachment);
            } else {
                note.setTempAttachment_str(null);
            }
            // The temp attachment is parsed only when it is non-empty and not "null"; an empty
            // string is kept as a string but produces no object.
            if (!TextUtils.isEmpty(tempAttachment) && !"null".equals(tempAttachment)) {
                note.setTempAttachment(Attachment.getAttachmentFromJson(tempAttachment));
            }
            note.setRelationId(getString(cursor, "relation_id"));
            note.setTag(getString(cursor, "tag"));
            note.setIsRtf(getInt(cursor, "is_rtf"));
            note.setAction(getInt(cursor, "action"));
            note.setIsNormalSave(getInt(cursor, "is_normal_save"));
            return note;
        }
    };

    /**
     * Synchronized so that two threads cannot create two instances; only the first caller's
     * context is used, reduced to the application context, and later arguments are ignored.
     */
    public static synchronized NoteDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteDao(context.getApplicationContext());
        }
        return instance;
    }

    private NoteDao(Context context) {
        super(context);
        this.context = context;
        // The image DAO is fetched once here and reused for every image save.
        imageDao = NoteImageDao.getInstance(context);
    }

    /**
     * Returns rows of every edit status, trash and logical deletes included, for the current user,
     * newest update first.
     */
    public List<Note> getAllNotes() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "user_id =?", new String[]{AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Counts rows of the current user whose status is not 5, so logically deleted rows with status
     * 2 are still counted; without a row the count stays 0.
     */
    public int countActiveNotes() {
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(1) from " + getTableName() +
                " where user_id =? and edit_status != ?",
                new String[]{AccountManager.getInstance().getAccount().getUid(), "5"});
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Keeps every status except 2 and 5, newest update first.
     */
    public List<Note> getPendingNotes() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "user_id =? and edit_status != ? and edit_status != ?",
                new String[]{AccountManager.getInstance().getAccount().getUid(), "2", "5"}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Matches rows whose notebook id is NULL or an empty string, since either can mean no
     * notebook; Collections.sort then reorders by Note's own ordering, and because it is stable,
     * rows that compare equal keep the update_time order.
     */
    public List<Note> getNotesWithoutNotebook() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "(notebook_local_id is null or notebook_local_id='' )and edit_status != ? and edit_status != ? and user_id =?",
                new String[]{"2", "5", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        Collections.sort(notes);
        return notes;
    }

    /**
     * An empty notebook id falls through to the no-notebook query; otherwise rows are selected by
     * notebook id and status alone, with no user_id condition.
     */
    public List<Note> getNotesByNotebook(String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) {
            return getNotesWithoutNotebook();
        }
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "notebook_local_id =?  and edit_status != ? and edit_status != ?",
                new String[]{notebookCid, "2", "5"},
                null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        Collections.sort(notes);
        return notes;
    }

    /**
     * Numbers are bound as strings, for example status 1 and type 0 become "1" and "0".
     */
    public List<Note> getNotesByStatusAndType(int status, int type) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and type =?", new String[]{status + "",
                        AccountManager.getInstance().getAccount().getUid(), type + ""}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        Collections.sort(notes);
        return notes;
    }

    /**
     * 取得指定状态的笔记
     *
     * @param status 笔记状态，0——同步，1——本地编辑，2——逻辑删除，3——本地新建，4——网络更新，5——永久删除
     */
    public List<Note> getNotesByStatus(int status) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =?",
                new String[]{status + "", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        Collections.sort(notes);
        return notes;
    }

    /**
     * Maps every matching row into a Note only to take the list size, so the cost grows with the
     * number of rows rather than being a single count query.
     */
    public int countNotesByStatus(int status) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =?",
                new String[]{status + "", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        return notes.size();
    }

    /**
     * Same as getNotesByStatus, narrowed further to one relation_id.
     */
    public List<Note> getNotesByStatusAndRelation(int status, String relation_id) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and relation_id =?",
                new String[]{status + "", AccountManager.getInstance().getAccount().getUid(), relation_id}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteMapper);
        Collections.sort(notes);
        return notes;
    }

    /**
     * Picks notes that need syncing: any status other than 0 and 5, or status 0 with
     * picture_uploaded still 0. For example status 1 or 2 is included, status 0 with
     * picture_uploaded 1 is not, and status 5 never is; the full mapper supplies parsed
     * attachments.
     */
    public List<Note> getNotesToUpload() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "((edit_status != ? and edit_status != ?) or (edit_status = ? and picture_uploaded = ?)) and user_id =?",
                new String[]{"0", "5", "0", "0", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        List<Note> notes = query(cursor, noteFullMapper);
        Collections.sort(notes);
        return notes;
    }

    public List<Note> getNotesByIds(List<String> noteIds) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        StringBuilder noteIdstr = new StringBuilder();
        for (int i = 0; i < noteIds.size(); i++) {
            // Each id is quoted and escaped on its own, so ["a","b"] becomes 'a','b' and a quote
            // inside an id cannot end the literal.
            noteIdstr.append(DatabaseUtils.sqlEscapeString(String.valueOf(noteIds.get(i))));
            if (i < noteIds.size() - 1) {
                noteIdstr.append(",");
            }
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "local_id in (" + noteIdstr.toString() + ") and user_id =?", new String[]{AccountManager.getInstance().getAccount().getUid()},
                null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    public List<Note> searchNotesInNotebook(String keyWord, NoteBook notebook) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        // Wrapping the keyword in % makes LIKE match it anywhere in the title or content; a % or _
        // typed by the user still acts as a wildcard.
        keyWord = "%" + keyWord + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        // With a null notebook, all notebooks are searched; otherwise the notebook id is escaped
        // and appended to the selection, not bound as an argument.
        if (notebook != null) {
            selection += " and notebook_local_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(notebook.getCid()));
        }
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, selection,
                new String[]{keyWord, keyWord, "2", "5", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Same search as searchNotesInNotebook without a notebook filter, skipping statuses 2 and 5.
     */
    public List<Note> searchNotes(String keyWord) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        keyWord = "%" + keyWord + "%";
        String selection = "(title like ? or content like ? ) and edit_status != ? and edit_status != ? and user_id =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, selection,
                new String[]{keyWord, keyWord, "2", "5", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Searches only rows with status 5, the status that removeNote treats as being in the trash.
     */
    public List<Note> searchDeletedNotes(String keyWord) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        keyWord = "%" + keyWord + "%";
        String selection = "(title like ? or content like ? ) and edit_status = ? and user_id =?";
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, selection,
                new String[]{keyWord, keyWord, "5", AccountManager.getInstance().getAccount().getUid()}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /**
     * Returns rows that are in status 5 and also have is_normal_save set to 1.
     */
    public List<Note> getNormalSaveNotes() {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null,
                "edit_status = ? and user_id =? and is_normal_save =?",
                new String[]{"5", AccountManager.getInstance().getAccount().getUid(), "1"}, null, null, "update_time desc");
        return query(cursor, noteMapper);
    }

    /** The note screens' name for getNoteByCid. */
    public Note getNote(String cid) {
        return getNoteByCid(cid);
    }

    public Note getNoteByCid(String cid) {
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // A null uid becomes an empty string, which matches rows saved before sign-in, since
        // assignUidToAnonymousNotes later moves those from user_id '' to a real uid.
        if (uid == null) {
            uid = "";
        }
        // The full mapper is used so that callers such as updateNote compare against a note with
        // parsed attachments; a cid belonging to another user returns null.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause() + "and user_id =?", new String[]{cid, uid}, null, null, null);
        Note note = get(cursor, noteFullMapper);
        // Editor data lives outside this table and is attached only when the row names an editor
        // id.
        if (note != null && !TextUtils.isEmpty(note.getEditorId())) {
            note.setEditorData(EditorDataStore.getInstance(context).getEditorData(note.getEditorId()));
        }
        return note;
    }

    /**
     * 逻辑删除，如果是永久删除也返回true
     */
    public boolean removeNote(Note note) {
        //如果在垃圾桶里，执行永久删除
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        // Only edit_status is written by updateEditStatus, so other unsaved changes on this Note
        // object are not stored.
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    /**
     * 逻辑删除，如果是永久删除也返回true
     */
    public boolean removeNoteByCid(String cid) {
        // Reloads the stored row so the trash check uses the status in the database, not a value
        // the caller passed; a missing note gives false.
        Note note = getNoteByCid(cid);
        if (note == null) {
            return false;
        }
        //如果在垃圾桶里，执行永久删除
        if (note.getEditStatus() == 5) {
            return deleteNote(note);
        }
        note.setEditStatus(2);
        return updateEditStatus(note);
    }

    public boolean deleteNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getReadableDb();
            // Editor data is removed before the row; the row itself is deleted by local_id alone,
            // for any user, and the result is true when at least one row went.
            if (!TextUtils.isEmpty(note.getEditorId())) {
                EditorDataStore.getInstance(context).deleteEditorData(note.getEditorId());
            }
            int delCount = NBSSQLiteInstrumentation.delete(db, getTableName(), getIdWhereClause(), new String[]{note.getCid()});
            return delCount > 0;
        }
    }

    //笔记是否存在；有多条相同local_id时只保留最后一条
    public boolean deduplicateNote(String localId) {
        // Returns whether any row has this local_id and, when several do, deletes all but the last
        // one the cursor returns; with 3 rows, positions 0 and 1 are deleted and 2 is kept.
        if (TextUtils.isEmpty(localId)) {
            return false;
        }

        Cursor cursor = null;
        int count;
        SQLiteDatabase db = NoteBookDatabase.getReadableDb();
        // Only rowid is selected, because duplicates share the same local_id and rowid is the one
        // value that tells them apart.
        cursor = NBSSQLiteInstrumentation.query(db, getTableName(), new String[]{"rowid"}, getIdWhereClause(), new String[]{localId}, null, null, null);
        try {

            count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            if (count > 1) {
                // Deleting needs the writable handle; the cursor came from the readable one.
                db = NoteBookDatabase.getWritableDb();
                int num = 0;
                while (cursor.moveToNext()) {
                    if (num < count - 1) {
                        NBSSQLiteInstrumentation.delete(db, getTableName(), "rowid=?", new String[]{cursor.getLong(0) + ""});
                    }
                    num++;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;

    }


    /**
     * Writes only to an existing row, as a local edit with no thread info; a missing or unchanged
     * note returns false.
     */
    public boolean saveNote(Note note, boolean isLocalEdit) {
        return updateNote(note, isLocalEdit, null);
    }

    public boolean updateNote(Note note, boolean isLocalEdit, String threadInfo) {
        synchronized (this) {
            // Compares against the stored row first, so a missing note or one equal to the stored
            // note by Note.equals writes nothing and returns false.
            Note saved = getNoteByCid(note.getCid());
            if (saved == null) {
                return false;
            }
            //检查是否有修改
            if (note.equals(saved)) {
                return false;
            }
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            note.setAction(1);
            // A synced note (status 0) becomes 1 with action 1 when the edit is local, or 4 with
            // action 0 when not; any other status is kept with action 1.
            if (note.getEditStatus() == 0) {
                if (isLocalEdit) {
                    note.setEditStatus(1);
                    note.setAction(1);
                } else {
                    note.setEditStatus(4);
                    note.setAction(0);
                }
            }
            // Local edits always get the current time; other updates keep their time unless it is
            // zero or negative.
            if (isLocalEdit || note.getUpdateTime() <= 0) {
                note.setUpdateTime(System.currentTimeMillis());
            }
            // The logged snapshot holds only ids, version, status, notebook and times, never
            // content or title.
            Note mNote = new Note();
            mNote.setCid(note.getCid());
            mNote.setVersion(note.getVersion());
            mNote.setEditStatus(note.getEditStatus());
            mNote.setNotebookCid(note.getNotebookCid());
            mNote.setCreateTime(note.getCreateTime());
            mNote.setUpdateTime(note.getUpdateTime());
            CrashHandler.getInstance().saveRecordLog(new Throwable("updateNote:note:" + NBSGsonInstrumentation.toJson(GsonProvider.getGson(), mNote)));

            // updateVersion is false, so version_code is never written here; updateContent follows
            // isLocalEdit, so a non-local update keeps the stored title, content and attachment.
            ContentValues values = buildNoteValues(note, false, isLocalEdit);
            if (note.getEditorData() != null) {
                EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
            }
            // The history copy is written before the update, on the same writable handle.
            backupNoteHistory(db, note, threadInfo);
            int updateCount = NBSSQLiteInstrumentation.update(db, getTableName(), values, getIdWhereClause(), new String[]{note.getCid()});

            return updateCount > 0;
        }
    }

    /**
     * Marks the note synced (status 0) and writes every column, version_code included, after
     * saving editor data and a history copy.
     */
    private boolean updateSyncedNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            note.setEditStatus(0);
            ContentValues values = toContentValues(note, true);
            if (note.getEditorData() != null) {
                EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
            }
            backupNoteHistory(db, note, null);
            int updateCount = NBSSQLiteInstrumentation.update(db, getTableName(), values, getIdWhereClause(), new String[]{note.getCid()});
            return updateCount > 0;
        }
    }

    /**
     * Same write as updateSyncedNote but without the lock or history, because saveNoteList already
     * holds the lock and the transaction on db.
     */
    private boolean updateSyncedNoteInTransaction(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        note.setEditStatus(0);
        ContentValues values = toContentValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
        }
        int updateCount = NBSSQLiteInstrumentation.update(db, getTableName(), values, getIdWhereClause(), new String[]{note.getCid()});
        return updateCount > 0;
    }

    /**
     * Writes edit_status and nothing else; the action 0 set on the snapshot goes only into the
     * log, not into the row.
     */
    public boolean updateEditStatus(Note note) {
        synchronized (this) {
            Note mNote = new Note();
            mNote.setCid(note.getCid());
            mNote.setVersion(note.getVersion());
            mNote.setEditStatus(note.getEditStatus());
            mNote.setNotebookCid(note.getNotebookCid());
            mNote.setCreateTime(note.getCreateTime());
            mNote.setUpdateTime(note.getUpdateTime());
            mNote.setAction(0);
            CrashHandler.getInstance().saveRecordLog(new Throwable("updateEditStatus:note:" + NBSGsonInstrumentation.toJson(GsonProvider.getGson(), mNote)));

            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            ContentValues values = buildStatusValues(note);

            int updateCount = NBSSQLiteInstrumentation.update(db, getTableName(), values, getIdWhereClause(), new String[]{note.getCid()});
            return (updateCount > 0);
        }
    }

    /**
     * Gives the note a random UUID when it has no cid, fills create time when not positive, and
     * always stamps update time with now.
     */
    private boolean insertNote(Note note, String threadInfo) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            if (TextUtils.isEmpty(note.getCid())) {
                note.setCid(UUID.randomUUID().toString());
            }
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setUpdateTime(System.currentTimeMillis());
            // Any status other than 5 becomes 3, so a new note created straight into the trash
            // stays there.
            if (note.getEditStatus() != 5) {
                note.setEditStatus(3);
            }
            note.setAction(1);
            // version_code is left out of the insert; the editor data is saved after the insert
            // whether or not the insert succeeded.
            ContentValues values = toContentValues(note, false);
            backupNoteHistory(db, note, threadInfo);
            long insertId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            if (note.getEditorData() != null) {
                EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
            }
            return insertId > 0;
        }
    }

    /**
     * Inserts the note as synced with its given cid and version; unlike insertNote, no cid is
     * generated and update time is not changed.
     */
    private boolean insertSyncedNote(Note note) {
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            if (note.getCreateTime() <= 0) {
                note.setCreateTime(System.currentTimeMillis());
            }
            note.setEditStatus(0);
            ContentValues values = toContentValues(note, true);
            if (note.getEditorData() != null) {
                EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
            }
            backupNoteHistory(db, note, null);
            long insertId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
            return insertId > 0;
        }
    }

    /**
     * Transaction variant of insertSyncedNote for saveNoteList: no lock and no history row.
     */
    private boolean insertSyncedNoteInTransaction(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note.getCreateTime() <= 0) {
            note.setCreateTime(System.currentTimeMillis());
        }
        note.setEditStatus(0);
        ContentValues values = toContentValues(note, true);
        if (note.getEditorData() != null) {
            EditorDataStore.getInstance(context).saveEditorData(note.getEditorData());
        }
        long insertId = NBSSQLiteInstrumentation.insert(db, getTableName(), null, values);
        return insertId > 0;
    }

    /**
     * Default save with no thread info recorded in note history.
     */
    public boolean saveNoteDefault(Note note) {
        return saveNoteWithThread(note, null);
    }

    public boolean saveNoteWithThread(Note note, String threadInfo) {
        synchronized (this) {
            // deduplicateNote also removes extra rows for the cid, so the following update hits
            // one row; an existing note is saved as a local edit and may return false when nothing
            // changed.
            if (deduplicateNote(note.getCid())) {
                return updateNote(note, true, threadInfo);
            }
            return insertNote(note, threadInfo);
        }
    }

    /**
     * Returns false in guest mode; otherwise stores the note with status 0 and its version,
     * replacing or inserting by cid.
     */
    public boolean uploadNote(Note note) {
        if (AccountManager.getInstance().isGuestMode()) {
            return false;
        }
        synchronized (this) {
            if (deduplicateNote(note.getCid())) {
                return updateSyncedNote(note);
            }
            return insertSyncedNote(note);
        }
    }

    public boolean saveNoteList(List<Note> noteList) {
        if (AccountManager.getInstance().isGuestMode()) {
            return false;
        }
        synchronized (this) {
            SQLiteDatabase db = NoteBookDatabase.getWritableDb();
            boolean updated = true;
            // One transaction covers every note and its images; the first failure stops the loop
            // and leaves the transaction unmarked, so endTransaction rolls back all earlier writes
            // in it.
            db.beginTransaction();
            try {
            for (Note note : noteList) {
                // existsNote queries through the same db handle, so rows written earlier in this
                // transaction are visible.
                if (existsNote(note.getCid(), db)) {
                    updated = updated && updateSyncedNoteInTransaction(note, db);
                } else {
                    updated = updated && insertSyncedNoteInTransaction(note, db);
                }
                if (!updated) {
                    break;
                }
                updated = updated && saveNoteImages(note, db);
                if (!updated) {
                    break;
                }
            }
            // An empty list leaves updated true, commits an empty transaction and returns true.
            if (updated) {
                db.setTransactionSuccessful();
            }
            } finally {
                db.endTransaction();
            }
            return updated;
        }
    }

    /**
     * A null note or a note with no image list counts as success; the first failing image stops
     * the loop and the result is false.
     */
    public boolean saveNoteImages(Note note, SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        if (note == null) {
            return true;
        }

        boolean updated = true;
        if (note.getImgs() != null) {
            for (NoteImage image : note.getImgs()) {
                updated = updated && saveNoteImage(image, db);
                if (!updated) {
                    break;
                }
            }
        }
        return updated;
    }

    private boolean saveNoteImage(NoteImage image, SQLiteDatabase db) {
        boolean updated = true;
        // Images without a code are skipped as success, since the code is the key used to find a
        // stored image.
        if (image == null || TextUtils.isEmpty(image.getCode())) {
            return updated;
        }
        NoteImage saved = imageDao.getByIdFrom(image.getCode(), db);
        if (saved != null) {
            // A changed URL keeps the previous local path and saves the new URL; an unchanged URL
            // writes nothing.
            if (!image.getImgUrl().equals(saved.getImgUrl())) {
                image.setLocalPath(saved.getLocalPath());
                updated = imageDao.saveWith(image, db);
            }
        } else {
            // A new image gets a local path derived from its URL by CachePaths.
            image.setLocalPath(CachePaths.getImagePath(image.getImgUrl()));
            updated = imageDao.saveWith(image, db);
        }
        return updated;
    }

    //笔记设置uid
    public void assignUidToAnonymousNotes() {
        // Without a signed-in uid nothing changes; otherwise every row whose user_id is the empty
        // string is given this uid.
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = NoteBookDatabase.getWritableDb();
        String sql = "update "
                + getTableName() + " set user_id=? where user_id= ?";
        NBSSQLiteInstrumentation.execSQL(db, sql, new String[]{uid, ""});
    }

    /**
     * Writes content, title and attachment in every case; updateVersion decides only whether
     * version_code is written.
     */
    private ContentValues toContentValues(Note note, boolean updateVersion) {
        return buildNoteValues(note, updateVersion, true);
    }

    /**
     * user_id always comes from the current account, so every row saved through here belongs to
     * whoever is signed in at that moment.
     */
    private ContentValues buildNoteValues(Note note, boolean updateVersion, boolean updateContent) {
        ContentValues values = new ContentValues();
        values.put("notebook_local_id", note.getNotebookCid());
        if (updateContent) {
            values.put("content", note.getContent());
            values.put("title", note.getTitle());
            String newAttachment = note.getAttachments();
            if (!TextUtils.isEmpty(newAttachment)) {
                try {
                    // Encoding here is the reverse of the AttachmentCodec.decode step in the
                    // mappers; if it fails, the raw string is stored.
                    String newAttachmentstr = AttachmentCodec.encode(newAttachment);
                    newAttachment = newAttachmentstr;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            values.put("attachment", newAttachment);
        }
        values.put("local_id", note.getCid());
        values.put("edit_status", note.getEditStatus());
        values.put("stick", note.getTop());
        values.put("type", note.getType());
        values.put("user_id", AccountManager.getInstance().getAccount().getUid());
        values.put("create_time", note.getCreateTime());
        values.put("update_time", note.getUpdateTime());
        values.put("sort", String.valueOf(note.getSort()));
        values.put("temp_attachment", note.getTempAttachment_str());
        values.put("relation_id", note.getRelationId());
        values.put("tag", note.getTag());
        values.put("is_rtf", note.getIsRtf());
        values.put("action", note.getAction());
        values.put("editor_data_id", note.getEditorId());
        if (updateVersion) {
            values.put("version_code", note.getVersion());
        }
        values.put("is_normal_save", note.getIsNormalSave());
        return values;
    }

    /**
     * Values holding only edit_status, used by updateEditStatus.
     */
    private ContentValues buildStatusValues(Note note) {
        ContentValues values = new ContentValues();
        values.put("edit_status", note.getEditStatus());
        return values;
    }

    public void init() {
    }

    /**
     * Looks the cid up on the given handle without a user filter or deduplication; an empty cid is
     * treated as absent.
     */
    public boolean existsNote(String cid, SQLiteDatabase db) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }

        Cursor cursor = NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause(), new String[]{cid}, null, null, null);
        return exist(cursor);
    }


    /**
     * 备份历史
     */
    private boolean backupNoteHistory(SQLiteDatabase db, Note note, String threadInfo) {
        // Trims old history, then stores a full copy of the note with its version, the current
        // time and the thread info; callers ignore the result.
        cleanNoteHistory(db);
        ContentValues values = toContentValues(note, false);
        values.put("version_code", note.getVersion());
        values.put("update_time", System.currentTimeMillis());
        values.put("thread_info", threadInfo);
        long insertId = NBSSQLiteInstrumentation.insert(db, "note_his", null, values);
        return insertId > 0;
    }

    /**
     * Reads the oldest history time; an empty table yields 0 and the trim is skipped.
     */
    private void cleanNoteHistory(SQLiteDatabase db) {
        Cursor cursor = NBSSQLiteInstrumentation.rawQuery(db, "select min(update_time) from note_his", null);
        long updateTime = 0;
        if (cursor.moveToNext()) {
            updateTime = cursor.getLong(0);
        }
        cursor.close();
        if (updateTime <= 0) {
            return;
        }
        // 12 days is 1,036,800,000 ms, within int range; once the oldest row is more than 12 days
        // old, all rows older than 10 days are deleted, so for example rows from 13 and 11 days
        // ago are removed while those from 9 days ago stay.
        if (updateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 12) { //最早记录超过12天，就清空10天前的记录
            NBSSQLiteInstrumentation.delete(db, "note_his", "update_time<" + (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 10), null);
        }
    }

    /**
     * Notes live in table note2, while their history goes to note_his.
     */
    private String getTableName() {
        return "note2";
    }

    /**
     * Rows are identified by local_id, the Note's cid; getNoteByCid appends its user clause
     * straight after this text.
     */
    private String getIdWhereClause() {
        return "local_id = ?";
    }

}
