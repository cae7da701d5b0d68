/*
 * Singleton store that saves EditorData rows in the EditorData table through the inherited
 * database manager. toContentValues turns an EditorData into a row, encoding the image list as
 * JSON, and MAPPER turns a row back. saveEditorData upserts by checking exists and then calling
 * update or insert. The write paths lock on this instance so their steps do not interleave.
 */
package com.elnoren.libhtmleditor.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.libhtmleditor.db.EditorTableSchema;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseNoteDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class EditorDataStore extends BaseNoteDao {

    /**
     * Created lazily in getInstance, which is synchronized on the class so that concurrent first
     * calls cannot build two stores.
     */
    private static EditorDataStore instance;

    private EditorDataStore(Context context) {
        super(context);
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     */
    public static synchronized EditorDataStore getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            instance = new EditorDataStore(context.getApplicationContext());
        }
        return instance;
    }

    public EditorData getEditorData(String id) {
        // The id is bound through the ? placeholder from getIdSelection, not concatenated into the
        // SQL, and the inherited get maps the cursor with MAPPER.
        Cursor cursor = manager.getReadableDatabase().query(getTableName(),
                null,
                getIdSelection(),
                new String[]{id},
                null,
                null,
                null);


        return get(cursor, MAPPER);
    }

    public List<EditorData> getAll() {
        SQLiteDatabase database = manager.getReadableDatabase();
        // No selection and no ordering are given, so every row is returned in whatever order
        // SQLite yields.
        Cursor cursor = database.query(getTableName(),
                null,
                null,
                null,
                null,
                null,
                null);


        return query(cursor, MAPPER);
    }

    public boolean deleteEditorData(String id) {
        SQLiteDatabase database = manager.getWritableDatabase();
        int rows = database.delete(getTableName(),
                getIdSelection(),
                new String[]{id});
        // True only when at least one row was removed, so an unknown id gives false.
        return rows > 0;
    }

    public boolean insert(EditorData data) {
        // Locks on the same monitor as update, saveEditorData and clear. The monitor is reentrant,
        // so saveEditorData can call this while already holding it.
        synchronized (this) {
            SQLiteDatabase database = manager.getWritableDatabase();
            ContentValues values = toContentValues(data);
            long currentTimeMills = System.currentTimeMillis();
            // On a new row, create_time and update_time get the same timestamp.
            values.put(EditorTableSchema.COLUMN_CREATE_TIME, currentTimeMills);
            values.put(EditorTableSchema.COLUMN_UPDATE_TIME, currentTimeMills);
            long id = database.insert(getTableName(), null, values);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert gives false.
            return id > 0;
        }
    }

    public boolean update(EditorData data) {
        synchronized (this) {
            SQLiteDatabase database = manager.getWritableDatabase();
            ContentValues values = toContentValues(data);

            // create_time is left out of the values, so the stored creation time is kept and only
            // update_time moves forward.
            values.put(EditorTableSchema.COLUMN_UPDATE_TIME, System.currentTimeMillis());
            // Returns false when no row has this id, so an update never creates a row.
            return database.update(getTableName(), values, getIdSelection(), new String[]{data.getId()}) > 0;
        }
    }

    public boolean saveEditorData(EditorData data) {
        synchronized (this) {
            // A null item returns false before any lookup is made.
            if (data == null) {
                return false;
            }
            // The existence check and the following write run under one lock, so two saves of the
            // same new id from this store cannot both insert.
            if (exists(data.getId())) {
                return update(data);
            } else {
                return insert(data);
            }
        }
    }

    public boolean clear() {
        synchronized (this){
            SQLiteDatabase database = manager.getWritableDatabase();
            // Deletes every row and returns true whether or not any rows existed.
            database.delete(getTableName(),null,null);
            return true;
        }
    }

    private ContentValues toContentValues(EditorData data) {
        ContentValues values = new ContentValues();
        values.put(EditorTableSchema.COLUMN_ID, data.getId());
        values.put(EditorTableSchema.COLUMN_TITLE, data.getTitle());
        values.put(EditorTableSchema.COLUMN_CONTENT, data.getContent());
        values.put(EditorTableSchema.COLUMN_DESCRIBE, data.getDescribe());

        Gson gson = GsonProvider.getGson();
        ArrayList<String> imgList = data.getImgList();
        // Gson turns the list into JSON text, so ["a.png","b.png"] is stored as that string. A
        // null list becomes the text null, which MAPPER reads back as null.
        String img_list = gson.toJson(imgList);
        values.put(EditorTableSchema.COLUMN_IMG_LIST, img_list);
        // The attachment list is already a string and is stored unchanged.
        values.put(EditorTableSchema.COLUMN_ATTACHMENT_LIST, data.getAttachmentListStr());
        return values;
    }

    public boolean exists(String id) {
        // A null or empty id returns false without querying the database.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase database = manager.getReadableDatabase();
        Cursor cursor = database.query(getTableName(),
                null,
                getIdSelection(),
                new String[]{id},
                null,
                null,
                null);
        return exist(cursor);
    }

    /**
     * Shared by getEditorData and getAll, and reads each column by name through the inherited
     * getString.
     */
    public static final RowMapper<EditorData> MAPPER = new AbstractRowMapper<EditorData>() {

        @Override
        public EditorData mapRow(Cursor c) throws SQLiteException {
            return readEditorData(c);
        }

        public EditorData readEditorData(Cursor c) throws SQLiteException {
            EditorData data = new EditorData();
            data.setId(getString(c, EditorTableSchema.COLUMN_ID));
            data.setTitle(getString(c, EditorTableSchema.COLUMN_TITLE));
            data.setContent(getString(c, EditorTableSchema.COLUMN_CONTENT));
            data.setDescribe(getString(c, EditorTableSchema.COLUMN_DESCRIBE));
            String img_list_str = getString(c, EditorTableSchema.COLUMN_IMG_LIST);
            Gson gson = GsonProvider.getGson();
            // The TypeToken keeps the ArrayList<String> generic type, so Gson rebuilds a list of
            // strings from the stored JSON.
            ArrayList<String> imgList = gson.fromJson(img_list_str, new TypeToken<ArrayList<String>>() {
            }.getType());
            data.setImgList(imgList);
            data.setAttachmentListStr(getString(c, EditorTableSchema.COLUMN_ATTACHMENT_LIST));
            return data;
        }

    };


    private String getTableName() {
        return EditorTableSchema.TABLE_NAME;
    }

    private String getIdSelection() {
        // A single placeholder that every id query, update and delete binds to the id argument.
        return EditorTableSchema.COLUMN_ID + " = ?";
    }
}
