/*
 * Caches content strings in the dynamic_cache table, keyed by dynamic type, an optional group id,
 * an optional puid and a page number. One shared instance comes from getInstance. saveCache
 * replaces a page by calling deleteByPage and then insert. queryCacheContent reads the content of
 * the first matching row through DYNAMIC_CACHE_MAPPER, deleteCache drops every page of a key, and
 * clearAll empties the table. The read and delete filters are built the same way, so an empty
 * group id or puid drops that column from the match instead of matching an empty value.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseNoteDao;
import com.elnoren.mobile.note.bean.DynamicCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态缓存数据库操作
 */
public class DynamicCacheDao extends BaseNoteDao {

    // 实例变量
    private static DynamicCacheDao sInstance;
    private Context context;


    private DynamicCacheDao(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Lazy creation is synchronized, so concurrent first calls build only one instance. It keeps
     * the application context because the instance lives in a static field.
     */
    public synchronized static DynamicCacheDao getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new DynamicCacheDao(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 查询
     */
    public String queryCacheContent(int dynamicType, String groupId, String puid, int page) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> selectionArgs = new ArrayList<>();
        StringBuilder selectionSql = new StringBuilder();
        // dynamic_type is always the first condition, and each later one is prefixed with " and ".
        // selectionArgs is filled in the same order as the placeholders. Example: type 3, group
        // "g", empty puid and page 2 give dynamic_type=?, group_id=?, page=? with args "3", "g",
        // "2".
        selectionSql.append("dynamic_type").append("=? ");
        selectionArgs.add(dynamicType + "");
        // TextUtils.isEmpty is true for both null and "", so either value skips this filter and
        // rows of any group id match.
        if (!TextUtils.isEmpty(groupId)) {
            selectionSql.append(" and ").append("group_id").append("=? ");
            selectionArgs.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            selectionSql.append(" and ").append("puids").append("=? ");
            selectionArgs.add(puid);
        }
        selectionSql.append(" and ").append("page").append("=?");
        selectionArgs.add(page + "");
        Cursor cursor = db.query("dynamic_cache", null, selectionSql.toString(), selectionArgs
                .toArray(new String[selectionArgs.size()]), null, null, null);
        // Every matching row is mapped, but only the first one's content is returned. With no
        // orderBy, the query does not fix which row comes first. Null means nothing is cached for
        // this page.
        List<DynamicCache> dynamicCaches = query(cursor, DYNAMIC_CACHE_MAPPER);
        if (!dynamicCaches.isEmpty()) {
            return dynamicCaches.get(0).getCacheContent();
        }
        return null;
    }


    /**
     * 删除指定缓存对应的整组动态
     */
    public void deleteCache(int dynamicType, String groupId, String puid) {
        // There is no page condition here, so every page stored under the key is removed. With an
        // empty group id and puid, that is every row of the dynamic type.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> selectionArgs = new ArrayList<>();
        StringBuilder selectionSql = new StringBuilder();
        selectionSql.append("dynamic_type").append("=?");
        selectionArgs.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            selectionSql.append(" and ").append("group_id").append("=?");
            selectionArgs.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            selectionSql.append(" and ").append("puids").append("=?");
            selectionArgs.add(puid);
        }
        db.delete("dynamic_cache", selectionSql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * 删除指定缓存指定页
     */
    public void deleteByPage(int dynamicType, String groupId, String puid, int page) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<String> selectionArgs = new ArrayList<>();
        StringBuilder selectionSql = new StringBuilder();
        selectionSql.append("dynamic_type").append("=?");
        selectionArgs.add(dynamicType + "");
        if (!TextUtils.isEmpty(groupId)) {
            selectionSql.append(" and ").append("group_id").append("=?");
            selectionArgs.add(groupId);
        }
        if (!TextUtils.isEmpty(puid)) {
            selectionSql.append(" and ").append("puids").append("=?");
            selectionArgs.add(puid);
        }
        // The page condition makes this filter the same as queryCacheContent's, so it removes
        // exactly the rows that query could return.
        selectionSql.append(" and ").append("page").append("=?");
        selectionArgs.add(page + "");
        db.delete("dynamic_cache", selectionSql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    /**
     * 保存缓存，先删除同一页的旧缓存
     */
    public void saveCache(int dynamicType, String groupId, int page, String puid, String cacheContent) {
        // Deleting first keeps a fresh save from adding a second row for the same page. With an
        // empty group id or puid, the delete also clears that page under any other group id or
        // puid.
        deleteByPage(dynamicType, groupId, puid, page);
        DynamicCache dynamicCache = new DynamicCache();
        dynamicCache.setDynamicType(dynamicType);
        dynamicCache.setGroupId(groupId);
        dynamicCache.setPage(page);
        dynamicCache.setPuids(puid);
        dynamicCache.setCacheContent(cacheContent);
        insert(dynamicCache);
    }

    /**
     * 删除所有缓存
     */
    public synchronized boolean clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("dynamic_cache", null, null);
        return true;
    }


    /**
     * 插入
     */
    public boolean insert(DynamicCache dynamicCache) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(dynamicCache);
        return db.insert("dynamic_cache", null, values) > 0;
    }


    private ContentValues toContentValues(DynamicCache dynamicCache) {
        ContentValues values = new ContentValues();
        values.put("dynamic_type", dynamicCache.getDynamicType());
        values.put("group_id", dynamicCache.getGroupId());
        values.put("page", dynamicCache.getPage());
        values.put("puids", dynamicCache.getPuids());
        values.put("cache_content", dynamicCache.getCacheContent());
        return values;
    }


    public static final RowMapper<DynamicCache> DYNAMIC_CACHE_MAPPER = new AbstractRowMapper() {

        public DynamicCache toDynamicCache(Cursor cursor) throws SQLiteException {
            DynamicCache dynamicCache = new DynamicCache();
            dynamicCache.setDynamicType(getInt(cursor, "dynamic_type"));
            dynamicCache.setGroupId(getString(cursor, "group_id"));
            dynamicCache.setPage(getInt(cursor, "page"));
            dynamicCache.setPuids(getString(cursor, "puids"));
            dynamicCache.setCacheContent(getString(cursor, "cache_content"));
            return dynamicCache;
        }

        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toDynamicCache(cursor);
        }
    };
}
