/*
 * Keeps conversation folders in the ConversationFolder table through a process-wide singleton.
 * Each folder carries a parent id, a level and an ignored flag. The singleton inherits
 * databaseHelper and the query, get and exist helpers from FileIconHelper. saveFolder writes one
 * folder, updating when its id exists and inserting otherwise, while replaceAll swaps the whole
 * table inside one transaction. insertFolder, updateFolder, replaceAll and deleteAllExceptRoot
 * hold the instance lock; reads do not.
 */
package com.elnoren.mobile.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.FileIconHelper;
import com.elnoren.mobile.chat.bean.ConversationFolder;

import java.util.List;

public class ConversationFolderDao extends FileIconHelper {
    private static ConversationFolderDao instance;

    public static synchronized ConversationFolderDao getInstance(Context context) {
        if (instance == null){
            instance=new ConversationFolderDao(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationFolderDao(Context context){
        super(context);
    }

    private String tableName(){
        return "ConversationFolder";
    }

    /**
     * Builds one ConversationFolder per row; the two times come back as longs and ignored as an
     * int, not a boolean.
     */
    public static final RowMapper<ConversationFolder> ROW_MAPPER = new AbstractRowMapper<ConversationFolder>(){
        @Override
        public ConversationFolder mapRow(Cursor cursor) throws SQLiteException {
            return toConversationFolder(cursor);
        }

        public ConversationFolder toConversationFolder(Cursor cursor)throws SQLiteException {
            ConversationFolder conversationFolder = new ConversationFolder();
            conversationFolder.setId(getString(cursor, "id"));
            conversationFolder.setName(getString(cursor, "name"));
            conversationFolder.setCreateTime(getLong(cursor, "create_time"));
            conversationFolder.setUpdateTime(getLong(cursor, "update_time"));
            conversationFolder.setPid(getString(cursor, "pid"));
            conversationFolder.setLevel(getInt(cursor, "level"));
            conversationFolder.setIgnored(getInt(cursor, "ignored"));

            return conversationFolder;
        }
    };

    private ContentValues toContentValues(ConversationFolder conversationFolder){
        ContentValues contentValues=new ContentValues();

        contentValues.put("id", conversationFolder.getId());
        contentValues.put("name", conversationFolder.getName());
        // create_time and update_time are stored exactly as the bean holds them; nothing here sets
        // them.
        contentValues.put("create_time", conversationFolder.getCreateTime());
        contentValues.put("update_time", conversationFolder.getUpdateTime());
        contentValues.put("pid", conversationFolder.getPid());
        contentValues.put("level", conversationFolder.getLevel());
        contentValues.put("ignored", conversationFolder.getIgnored());

        return contentValues;
    }

    private String idSelection(){
        return "id = ?";
    }

    public List<ConversationFolder> getAll(){
        SQLiteDatabase sqLiteDatabase=databaseHelper.getReadDatabase();
        // There is no selection or order clause, so every row returns in whatever order SQLite
        // yields.
        return query(sqLiteDatabase.query(tableName(),null,null,null,null,null,null), ROW_MAPPER);
    }

    public ConversationFolder getById(String id){
        SQLiteDatabase sqLiteDatabase=databaseHelper.getReadDatabase();
        return get(sqLiteDatabase.query(tableName(), null, idSelection(), new String[]{id}, null, null, null), ROW_MAPPER);
    }

    public boolean existsById(String id){
        // Null or empty ids report absent, which sends saveFolder to insertFolder.
        if (TextUtils.isEmpty(id)){
            return false;
        }
        SQLiteDatabase sqLiteDatabase=databaseHelper.getReadDatabase();
        return exist(sqLiteDatabase.query(tableName(), null, idSelection(), new String[]{id}, null, null, null));
    }

    public boolean existsByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadDatabase();
        // This is an exact match on name; an empty name counts as absent without running a query.
        return exist(sqLiteDatabase.query(tableName(), null,"name = ?", new String[]{name}, null, null, null));
    }

    public boolean deleteById(String id){
        SQLiteDatabase sqLiteDatabase=databaseHelper.getWriteDatabase();
        int count=sqLiteDatabase.delete(tableName(), idSelection(), new String[]{id});
        return count > 0;
    }

    public boolean insertFolder(ConversationFolder conversationFolder){
        synchronized (this){
            SQLiteDatabase sqLiteDatabase=databaseHelper.getWriteDatabase();
            ContentValues contentValues=toContentValues(conversationFolder);
            return sqLiteDatabase.insert(tableName(), null, contentValues) > 0;
        }
    }

    public boolean updateFolder(ConversationFolder conversationFolder){
        synchronized (this){
            SQLiteDatabase sqLiteDatabase=databaseHelper.getWriteDatabase();
            ContentValues contentValues=toContentValues(conversationFolder);
            return sqLiteDatabase.update(tableName(), contentValues, idSelection(),
                    new String[]{conversationFolder.getId()}) > 0;
        }
    }

    public boolean replaceAll(List<ConversationFolder> folders){
        // A null list leaves the table untouched and returns false, while an empty list clears the
        // table and returns true.
        if(folders == null){
            return false;
        }
        synchronized (this){
            SQLiteDatabase db = databaseHelper.getWriteDatabase();
            db.beginTransaction();
            boolean success = true;
            try {
            // The delete shares the transaction with the inserts, so a rollback restores the old
            // rows as well.
            db.delete(tableName(), null, null);
            for(ConversationFolder folder : folders){
                ContentValues contentValues = toContentValues(folder);
                // insert returns -1 when a row cannot be written, and the loop stops at the first
                // failure. For example, with three folders where the second fails, success becomes
                // false, the transaction is never marked successful, and the table keeps its
                // previous contents.
                if(db.insert(tableName(), null, contentValues) <= 0){
                    success = false;
                    break;
                }
            }

            if(success){
                db.setTransactionSuccessful();
            }
            } finally {
                // Runs even if a statement throws; without setTransactionSuccessful, ending the
                // transaction rolls it back.
                db.endTransaction();
            }
            return success;
        }
    }

    public boolean saveFolder(ConversationFolder conversationFolder){
        // Updates by id when a row exists; otherwise inserts a new row with all seven columns.
        if(existsById(conversationFolder.getId())){
            return updateFolder(conversationFolder);
        }else{
            return insertFolder(conversationFolder);
        }
    }


    public boolean deleteAllExceptRoot(){
        synchronized (this){
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWriteDatabase();
            // Every row whose id is not ROOT_SYSTEM_MSG is deleted; that row stays if present, and
            // the result is true whatever was removed.
            sqLiteDatabase.delete(tableName(), "id!=?", new String[]{"ROOT_SYSTEM_MSG"});
            return true;
        }
    }
}
