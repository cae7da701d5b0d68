/*
 * Manages classification records, each holding a uuid and a name, through the content resolver and
 * ClassifyProvider URIs. Inserts give each record a fresh random UUID and equal insert and update
 * timestamps, and insertIfNotExist checks the name before inserting. Listings are ordered by
 * insertTime. Rows are mapped by column position.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.document.Classify;
import com.elnoren.util.AppConfig;
import com.google.inject.Inject;

import java.util.List;
import java.util.UUID;

public class ContentClassifyDao extends BaseDao implements ClassifyDao2 {

    @Inject
    protected ContentResolver contentResolver;

    /**
     * The mapper reads by position, so every projection used with it must list uuid first and name
     * second, as all queries here do.
     */
    private static final RowMapper<Classify> mapper = new RowMapper<Classify>() {
        @Override
        public Classify mapRow(Cursor cursor) throws SQLiteException {
            return toClassify(cursor);
        }

        public Classify toClassify(Cursor cursor) throws SQLiteException {
            Classify classify = new Classify();
            classify.uuid = cursor.getString(0);
            classify.name = cursor.getString(1);
            return classify;
        }
    };

    @Override
    public Classify get(String uuid) {
        return get(contentResolver.query(ClassifyProvider.CLASSIFYS_URI, new String[]{"uuid", "name"}, "uuid=?", new String[]{uuid}, null), mapper);
    }

    @Override
    public boolean isExist(String name) {
        // Only _id is projected; the name alone decides the match.
        return exist(contentResolver.query(ClassifyProvider.CLASSIFYS_URI, new String[]{"_id"}, "name=?", new String[]{name}, null));
    }

    @Override
    public boolean insertIfNotExist(Classify classify) {
        // Returns false without inserting when the name is already present.
        if (!isExist(classify.name)) {
            return insert(classify);
        } else {
            return false;
        }
    }

    @Override
    public boolean insert(Classify classify) {
        ContentValues values = new ContentValues();
        // The new UUID is written into the passed object before the insert runs, so the caller's
        // classify carries it whether or not the insert succeeds.
        classify.uuid = UUID.randomUUID().toString();
        values.put("name", classify.name);
        values.put("uuid", classify.uuid);

        long systime = System.currentTimeMillis();
        values.put("insertTime", systime);
        values.put("updateTime", systime);
        try {
            contentResolver.insert(ClassifyProvider.CLASSIFYS_URI, values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean delete(String uuid) {
        // The uuid is the last path segment of the single-item URI; the result is true only if at
        // least one row was removed.
        return contentResolver.delete(Uri.withAppendedPath(ClassifyProvider.CLASSIFY_URI, uuid), null, null) > 0;
    }

    @Override
    public List<Classify> getCatalogs() {
        return query(contentResolver.query(ClassifyProvider.CLASSIFYS_URI, new String[]{"uuid", "name"}, null, null, "insertTime"), mapper);
    }

    @Override
    public boolean update(String uuid, String newName) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        try {
            // Only the name changes and updateTime is left as it was; a SQLite error gives false.
            return contentResolver.update(ClassifyProvider.CLASSIFYS_URI, values, "uuid=?", new String[]{uuid}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    @Override
    public String getUUID(String name) {
        return queryForString(contentResolver.query(ClassifyProvider.CLASSIFY_QUERY_ID_URI, new String[]{"uuid"}, "name=?", new String[]{name}, null));
    }

    @Override
    public String getUUID(String name, int type) {
        // Returns null for any name and type without querying.
        return null;
    }

    @Override
    public List<Classify> getCatalogs(int type) {
        // The type is bound as text, so type 2 becomes "2"; the projected type column is not read
        // by the mapper.
        return query(contentResolver.query(AppConfig.CLASSIFYS_BY_TYPE_URI, new String[]{"uuid", "name", "type"}, "type=?", new String[]{type + ""}, "insertTime"), mapper);
    }

    @Override
    public boolean isExist(Classify classify) {
        // Returns false for any classify without querying.
        return false;
    }
}
