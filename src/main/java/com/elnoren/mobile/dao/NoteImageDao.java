/*
 * Stores NoteImage records in the note_imgs SQLite table and reads them back through one shared
 * row mapper. Each single-record lookup runs one query, maps the result, and then deletes the row
 * and returns null when its recorded local file time no longer matches the file on disk; listAll
 * returns rows without this check. Writes first fill in a missing file time from the local file,
 * then convert the image to column values. The save methods choose update or insert by whether a
 * row with the image's code already exists, and the variants that take a SQLiteDatabase run their
 * query or write on the caller's handle.
 */
package com.elnoren.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.note.NoteImage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.elnoren.mobile.dao.NoteImageTable.HEIGHT;
import static com.elnoren.mobile.dao.NoteImageTable.ID;
import static com.elnoren.mobile.dao.NoteImageTable.IMG_URL;
import static com.elnoren.mobile.dao.NoteImageTable.IS_UPLOAD_ORIGINAL;
import static com.elnoren.mobile.dao.NoteImageTable.LITIMG;
import static com.elnoren.mobile.dao.NoteImageTable.LIT_HEIGHT;
import static com.elnoren.mobile.dao.NoteImageTable.LIT_WIDTH;
import static com.elnoren.mobile.dao.NoteImageTable.LOCAL_FILE_TIME;
import static com.elnoren.mobile.dao.NoteImageTable.LOCAL_PATH;
import static com.elnoren.mobile.dao.NoteImageTable.WIDTH;

/**
 * Process-wide singleton DAO for image rows; every query routes through NBSSQLiteInstrumentation
 * when the handle is non-null.
 */
@NBSInstrumented
public class NoteImageDao extends BaseNoteDao {
    /**
     * Lazily created by getInstance and never cleared, so all callers share one DAO.
     */
    private static NoteImageDao instance;

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; the
     * application context is kept so the singleton does not hold a shorter-lived context.
     */
    public static synchronized NoteImageDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteImageDao(context.getApplicationContext());
        }
        return instance;
    }

    private NoteImageDao(Context context) {
        super(context);
    }


    /**
     * Returns every row mapped to NoteImage, including rows whose local file has since changed,
     * because no file-time check is applied here.
     */
    public List<NoteImage> listAll() {
        SQLiteDatabase database = DatabaseManager.getReadDatabase();
        // The declared type is already SQLiteDatabase, so this test is true for any non-null
        // handle and the instrumented query is the branch taken.
        Cursor cursor = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(database, NoteImageTable.TABLE_NAME, null, null, null, null, null, null)
                : database.query(NoteImageTable.TABLE_NAME, null, null, null, null, null, null);
        return query(cursor, rowMapper);
    }

    /**
     * Returns null for a null or empty key list; otherwise a list holding one image per key that
     * matched a local path or URL, so keys with no row or with a stale row are skipped and the
     * list can be shorter than the input.
     */
    public List<NoteImage> getByKeys(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return null;
        }
        List<NoteImage> imgList = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getWriteDatabase();
        // All lookups run inside one transaction on the write handle, which is marked successful
        // once the loop has finished.
        db.beginTransaction();
        for (String key : keys) {
            NoteImage noteImage = findByPathOrUrl(key, db);
            if (noteImage != null) {
                imgList.add(noteImage);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return imgList;
    }

    /**
     * Matches the key against either column, e.g. key "/sdcard/a.jpg" finds a row whose local_path
     * is that path even if its img_url differs; the same key is bound to both placeholders.
     */
    public NoteImage findByPathOrUrl(String key, SQLiteDatabase database) {
        String where = LOCAL_PATH + " =? or " + IMG_URL + " =?";
        Cursor cursor = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(database, NoteImageTable.TABLE_NAME, null, where, new String[]{key, key}, null, null, null)
                : database.query(NoteImageTable.TABLE_NAME, null, where, new String[]{key, key}, null, null, null);
        NoteImage image = get(cursor, rowMapper);
        // Staleness check: only when a file time was recorded (non-zero) and a local path is set.
        // Example: stored time 1000, file lastModified 2000, so the row is deleted and null
        // returned. If the file no longer exists, isFile is false and the row is returned
        // unchanged.
        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile() && localFile.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

    /**
     * Looks up by the id column on the read handle and applies the same file-time check as
     * findByPathOrUrl, deleting the row if the file changed.
     */
    public NoteImage getById(String id) {
        SQLiteDatabase db = DatabaseManager.getReadDatabase();
        Cursor cursor = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, NoteImageTable.TABLE_NAME, null, getIdWhereClause(), new String[]{id}, null, null, null)
                : db.query(NoteImageTable.TABLE_NAME, null, getIdWhereClause(), new String[]{id}, null, null, null);
        NoteImage image = get(cursor, rowMapper);

        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile() && localFile.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

    /**
     * Same as getById but on the caller's handle; a null handle yields null without querying.
     */
    public NoteImage getByIdFrom(String id, SQLiteDatabase database) {
        if (database == null) return null;
        Cursor cursor = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(database, NoteImageTable.TABLE_NAME, null, getIdWhereClause(), new String[]{id}, null, null, null)
                : database.query(NoteImageTable.TABLE_NAME, null, getIdWhereClause(), new String[]{id}, null, null, null);
        NoteImage image = get(cursor, rowMapper);
        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile() && localFile.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

    /**
     * Delegates to getByLocalPath, so it also deletes and hides rows whose file changed.
     */
    public NoteImage findByLocalPath(String localPath) {
        return getByLocalPath(localPath);
    }

    public NoteImage findByUrl(String imgUrl) {
        return getByImgUrl(imgUrl);
    }

    /**
     * Exact match on local_path; a row found here can still be deleted when its file's
     * modification time differs from the stored one.
     */
    public NoteImage getByLocalPath(String localPath) {
        SQLiteDatabase db = DatabaseManager.getReadDatabase();
        Cursor cursor = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, NoteImageTable.TABLE_NAME, null, NoteImageTable.LOCAL_PATH + " =?", new String[]{localPath}, null, null, null)
                : db.query(NoteImageTable.TABLE_NAME, null, NoteImageTable.LOCAL_PATH + " =?", new String[]{localPath}, null, null, null);
        NoteImage image = get(cursor, rowMapper);
        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile() && localFile.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

    /**
     * Exact match on img_url; the file-time check still uses the row's local_path, so a URL lookup
     * can delete a row because of its local file.
     */
    public NoteImage getByImgUrl(String imgUrl) {
        SQLiteDatabase db = DatabaseManager.getReadDatabase();
        Cursor cursor = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, NoteImageTable.TABLE_NAME, null, NoteImageTable.IMG_URL + " =?", new String[]{imgUrl}, null, null, null)
                : db.query(NoteImageTable.TABLE_NAME, null, NoteImageTable.IMG_URL + " =?", new String[]{imgUrl}, null, null, null);
        NoteImage image = get(cursor, rowMapper);
        if (image != null && image.getLocalFileTime() != 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile() && localFile.lastModified() != image.getLocalFileTime()) {
                deleteById(image.getCode());
                image = null;
            }
        }
        return image;
    }

    /**
     * Returns true when at least one row with this id was removed, false when none matched.
     */
    public boolean deleteById(String id) {
        SQLiteDatabase db = DatabaseManager.getReadDatabase();
        int affectedRows = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.delete(db,
                NoteImageTable.TABLE_NAME,
                getIdWhereClause(),
                new String[]{id})
                : db.delete(NoteImageTable.TABLE_NAME, getIdWhereClause(), new String[]{id});

        return affectedRows > 0;
    }

    /**
     * Removes rows that have no id yet but share this image's URL or local path, returning whether
     * any row went. With neither field set there is nothing to match, so it returns false without
     * touching the database.
     */
    public boolean deleteUnsaved(NoteImage image) {
        boolean hasChange = false;
        List<String> keys = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(image.getImgUrl())) {
            keys.add(IMG_URL + "=?");
            args.add(image.getImgUrl());
        }
        if (!TextUtils.isEmpty(image.getLocalPath())) {
            keys.add(LOCAL_PATH + "=?");
            args.add(image.getLocalPath());
        }
        if (keys.isEmpty()) {
            return hasChange;
        }
        SQLiteDatabase db = DatabaseManager.getWriteDatabase();
        StringBuilder clause = new StringBuilder();
        // Only rows whose id is null are candidates, so saved rows with the same URL or path are
        // left alone.
        clause.append(ID).append(" is null and ");
        // The parentheses keep the OR inside the id test: with both keys the clause reads "id is
        // null and (img_url=? or local_path=?)", whereas without them AND would bind first and the
        // local_path branch would match saved rows too.
        if (keys.size() > 1) {
            clause.append("(");
        }
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                clause.append(" or ");
            }
            clause.append(key);
        }
        if (keys.size() > 1) {
            clause.append(")");
        }
        String whereClause = clause.toString();
        // Arguments were added in the same order as the keys, so each value lines up with its
        // placeholder.
        String[] whereArs = args.toArray(new String[args.size()]);
        int affectedRows = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.delete(db, NoteImageTable.TABLE_NAME, whereClause, whereArs)
                : db.delete(NoteImageTable.TABLE_NAME, whereClause, whereArs);
        hasChange = affectedRows > 0;
        return hasChange;
    }

    /**
     * Clears the whole table; the result is true regardless of how many rows were removed.
     */
    public boolean deleteAll() {
        boolean affectedResult = true;
        SQLiteDatabase db = DatabaseManager.getWriteDatabase();
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete(db, NoteImageTable.TABLE_NAME, null, null);
        } else {
            db.delete(NoteImageTable.TABLE_NAME, null, null);
        }
        return affectedResult;
    }

    /**
     * Updates the row whose id equals the image's code and returns true if one or more rows
     * changed; a code with no row gives false rather than inserting.
     */
    public boolean update(NoteImage image) {
        SQLiteDatabase database = DatabaseManager.getWriteDatabase();
        // Records the file's current modification time when none is stored, so later lookups can
        // tell whether the file changed; this mutates the passed image. A missing file leaves the
        // time at 0, which disables the staleness check for that row.
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile()) {
                image.setLocalFileTime(localFile.lastModified());
            }
        }
        ContentValues contentValues = toContentValues(image);
        int affectedRows = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.update(database, NoteImageTable.TABLE_NAME,
                contentValues, getIdWhereClause(),
                new String[]{image.getCode()})
                : database.update(NoteImageTable.TABLE_NAME, contentValues, getIdWhereClause(),
                new String[]{image.getCode()});
        return affectedRows > 0;
    }

    /**
     * Same as update but on the caller's handle; a null handle returns false with nothing written.
     */
    public boolean updateWith(NoteImage image, SQLiteDatabase database) {
        boolean hasChange = false;
        if (database == null) return hasChange;
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile()) {
                image.setLocalFileTime(localFile.lastModified());
            }
        }
        ContentValues contentValues = toContentValues(image);
        int affectedRows = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.update(database, NoteImageTable.TABLE_NAME,
                contentValues, getIdWhereClause(),
                new String[]{image.getCode()})
                : database.update(NoteImageTable.TABLE_NAME, contentValues, getIdWhereClause(),
                new String[]{image.getCode()});
        hasChange = affectedRows > 0;
        return hasChange;
    }

    /**
     * Inserts a new row after filling in the file time as update does; success means insert
     * returned a positive row id rather than -1.
     */
    public boolean insert(NoteImage image) {
        SQLiteDatabase database = DatabaseManager.getWriteDatabase();
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile()) {
                image.setLocalFileTime(localFile.lastModified());
            }
        }
        ContentValues contentValues = toContentValues(image);
        long id = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.insert(database, NoteImageTable.TABLE_NAME,
                null, contentValues)
                : database.insert(NoteImageTable.TABLE_NAME, null, contentValues);
        return id > 0;
    }

    /**
     * Same as insert but on the caller's handle; a null handle returns false.
     */
    public boolean insertWith(NoteImage image, SQLiteDatabase database) {
        boolean hasChange = false;
        if (database == null) return hasChange;
        if (image.getLocalFileTime() == 0 && !TextUtils.isEmpty(image.getLocalPath())) {
            File localFile = new File(image.getLocalPath());
            if (localFile.isFile()) {
                image.setLocalFileTime(localFile.lastModified());
            }
        }
        ContentValues contentValues = toContentValues(image);
        long id = database instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.insert(database, NoteImageTable.TABLE_NAME,
                null, contentValues)
                : database.insert(NoteImageTable.TABLE_NAME, null, contentValues);
        hasChange = id > 0;
        return hasChange;
    }

    /**
     * Inserts all images in one transaction and stops at the first failed insert, so the
     * transaction is not marked successful and none of the inserts are kept. Unlike insert, it
     * does not fill in missing file times. An empty list commits nothing and returns true.
     */
    public boolean insertAll(List<NoteImage> images) {
        boolean hasChange = true;
        SQLiteDatabase database = DatabaseManager.getWriteDatabase();
        database.beginTransaction();
        for (NoteImage image : images) {
            ContentValues contentValues = toContentValues(image);
            long id = database instanceof SQLiteDatabase
                    ? NBSSQLiteInstrumentation.insert(database,
                    NoteImageTable.TABLE_NAME, null,
                    contentValues)
                    : database.insert(NoteImageTable.TABLE_NAME, null, contentValues);
            if (id <= 0) {
                hasChange = false;
                break;
            }
        }
        if (hasChange)
            database.setTransactionSuccessful();
        database.endTransaction();
        return hasChange;
    }

    /**
     * Updates when a row with the code exists; otherwise it first removes id-less rows with the
     * same URL or path, so the insert does not leave an older unsaved copy beside the new row.
     */
    public boolean save(NoteImage image) {
        if (exists(image.getCode())) {
            return update(image);
        }
        deleteUnsaved(image);
        return insert(image);
    }

    /**
     * Update-or-insert on the caller's handle; unlike save it does not remove unsaved duplicates
     * before inserting.
     */
    public boolean saveWith(NoteImage image, SQLiteDatabase database) {
        if (database == null) return false;
        if (existsWith("" + image.getCode(), database)) {
            return updateWith(image, database);
        }
        return insertWith(image, database);
    }


    /**
     * Maps every column, id included, so an update rewrites the whole row with the image's current
     * values.
     */
    private ContentValues toContentValues(NoteImage image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, image.getCode());
        contentValues.put(IMG_URL, image.getImgUrl());
        contentValues.put(LITIMG, image.getLitimg());
        contentValues.put(WIDTH, image.getWidth());
        contentValues.put(HEIGHT, image.getHeight());
        contentValues.put(LIT_HEIGHT, image.getLitHeight());
        contentValues.put(LIT_WIDTH, image.getLitWidth());
        contentValues.put(LOCAL_PATH, image.getLocalPath());
        // Android stores a Boolean value as 1 or 0, which is why the mapper reads this column back
        // by comparing with 1.
        contentValues.put(IS_UPLOAD_ORIGINAL, image.isUploadOriginal());
        contentValues.put(LOCAL_FILE_TIME, image.getLocalFileTime());
        return contentValues;
    }

    /**
     * An empty or null id is treated as absent without querying; otherwise existence is decided by
     * the base exist helper on the id query.
     */
    public boolean exists(String id) {
        if (TextUtils.isEmpty(id)) return false;
        SQLiteDatabase db = DatabaseManager.getReadDatabase();
        Cursor cursor = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null)
                : db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    /**
     * Same test as exists on the caller's handle.
     */
    public boolean existsWith(String id, SQLiteDatabase db) {
        if (TextUtils.isEmpty(id)) return false;
        Cursor cursor = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null)
                : db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return NoteImageTable.TABLE_NAME;
    }

    private String getIdWhereClause() {
        return ID + " = ?";
    }

    /**
     * Shared by every lookup in this DAO; it reads columns by name, so it depends on the names in
     * NoteImageTable rather than on column order.
     */
    public static final RowMapper<NoteImage> rowMapper = new AbstractRowMapper() {

        @Override
        public Object mapRow(Cursor mCursor) throws SQLiteException {
            return readNoteImage(mCursor);
        }

        public NoteImage readNoteImage(Cursor cursor) throws SQLiteException {
            NoteImage image = new NoteImage();
            image.setCode(getString(cursor, ID));
            image.setImgUrl(getString(cursor, IMG_URL));
            image.setLitimg(getString(cursor, LITIMG));
            image.setWidth(getInt(cursor, WIDTH));
            image.setHeight(getInt(cursor, HEIGHT));
            image.setLitWidth(getInt(cursor, LIT_WIDTH));
            image.setLitHeight(getInt(cursor, LIT_HEIGHT));
            image.setLocalPath(getString(cursor, LOCAL_PATH));
            // Any stored value other than 1 reads as false.
            image.setUploadOriginal(getInt(cursor, IS_UPLOAD_ORIGINAL) == 1);
            image.setLocalFileTime(getLong(cursor, LOCAL_FILE_TIME));
            return image;
        }
    };
}
