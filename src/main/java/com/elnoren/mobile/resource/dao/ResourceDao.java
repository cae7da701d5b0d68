/*
 * Keeps a user's saved resources in the local SQLite table resource, one row per owner, cataId and
 * key, and converts between rows and Resource objects through the row mapper and toContentValues,
 * which must use the same column names. Callers get one shared instance from getInstance, and each
 * database method catches and prints exceptions raised during its work, returning false, 0, null
 * or an empty list instead. The _flag column links the writers and readers: reinsertAll writes
 * rows with _flag -1, every read filters on _flag >= 0 so those rows stay hidden, and syncByOwner
 * later drops an owner's _flag 1 rows and turns their -1 rows into 0. resOrder holds the sort
 * position kept by getNextOrder, updateTopSign and the order updaters, and lists come back with
 * higher values first within each folder.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 收藏类dao
 */
@NBSInstrumented
public class ResourceDao extends BaseDao {
    /**
     * Shared by every read that returns whole Resource objects; mapRow hands each cursor row to
     * toResource, so a column renamed in toContentValues must be renamed here too.
     */
    private final RowMapper<Resource> rowMapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toResource(cursor);
        }

        // Reads the current cursor row by column name, so the cursor must already be moved onto a
        // row; a null cursor yields null rather than an empty Resource.
        public Resource toResource(Cursor cursor) throws SQLiteException {
            Resource resource = null;
            if (cursor != null) {
                resource = new Resource();
                resource.setOwner(getString(cursor, "owner"));
                resource.setUnitId(getString(cursor, "unitId"));
                resource.setCataid(getString(cursor, "cataId"));
                resource.setCataName(getString(cursor, "cataName"));
                resource.setKey(getString(cursor, "key"));
                resource.setCfid(getLong(cursor, "folderId"));
                resource.setContent(getString(cursor, "content"));
                resource.setOrder(getInt(cursor, "resOrder"));
                resource.setTopsign(getInt(cursor, "topSign"));
                resource.set_flag(getInt(cursor, "_flag"));
            }
            return resource;
        }
    };

    // 单例模式
    private static ResourceDao instance;

    /**
     * Double-checked creation of the single instance; it keeps the application context, not the
     * caller's, so that a short-lived context is not held for the life of the process.
     */
    public static ResourceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ResourceDao(Context context) {
        super(context);
        // The manager field is read only after the super constructor has run, which is what sets
        // it up for this subclass.
        databaseManager = manager;
    }

    /**
     * Source of readable and writable database handles; each method asks it for a handle per call
     * instead of keeping one.
     */
    private final com.elnoren.mobile.dao.DbManager databaseManager;

    /**
     * 转换为用于操作的属性
     *
     * @param resource
     */
    private ContentValues toContentValues(Resource resource) {
        // Column names here must match those read in toResource; _flag is copied from the object,
        // so the caller decides whether the new row is visible to the _flag >= 0 readers.
        ContentValues values = new ContentValues();
        values.put("owner", resource.getOwner());
        values.put("unitId", resource.getUnitId());
        values.put("cataId", resource.getCataid());
        values.put("cataName", resource.getCataName());
        values.put("key", resource.getKey());
        values.put("folderId", resource.getCfid());
        values.put("content", resource.getContent());
        values.put("resOrder", resource.getOrder());
        values.put("topSign", resource.getTopsign());
        values.put("_flag", resource.get_flag());
        return values;
    }

    /**
     * 同步保存指定用户的收藏数据
     *
     * @param owner         用户id
     * @param listResources 收藏数据
     */
    public void replaceByOwner(String owner, List<Resource> listResources) {
        // Replaces an owner's rows with the given list inside one transaction: the old rows are
        // deleted first, then each valid entry is inserted, and the work is committed only if the
        // loop finishes without throwing.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            try {
                // deleteByOwner catches its own exceptions and returns 0, so a failed delete does
                // not stop the inserts that follow.
                deleteByOwner(owner);
                for (Resource resource : listResources) {
                    // Entries with an empty cataId, key or content are dropped silently; for
                    // example, a list of three where one has an empty key leaves two rows for the
                    // owner.
                    if (StringUtils.isEmpty(resource.getCataid()) || StringUtils.isEmpty(resource.getKey()) || StringUtils.isEmpty(resource.getContent())) {
                        continue;
                    }
                    ContentValues values = toContentValues(resource);
                    NBSSQLiteInstrumentation.insert(db, "resource", null, values);
                }
                // Without this mark, endTransaction in the finally block rolls back both the
                // delete and the inserts.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新一条记录
     *
     * @param resource 收藏数据
     */
    public boolean saveResource(Resource resource) {
        // Works as an upsert keyed on owner, cataId and key: any matching row is deleted, then the
        // object is inserted with all its columns.
        try {
            // A null owner is refused up front, since the delete and every owner-filtered read
            // would never match such a row.
            if (resource.getOwner() == null) {
                return false;
            }
            SQLiteDatabase db = databaseManager.getWritableDb();
            // Runs outside a transaction, so if the insert below fails, the old row is already
            // gone.
            this.deleteResource(resource.getOwner(), resource.getCataid(), resource.getKey());
            ContentValues values = toContentValues(resource);
            long id = NBSSQLiteInstrumentation.insert(db, "resource", null, values);
            // The insert returns a negative row id when it fails, so any id of zero or more counts
            // as saved.
            return id < 0 ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts every entry exactly as given, with no empty-field check and no prior delete, unlike
     * replaceByOwner and saveResource.
     */
    public void insertAll(List<Resource> listResources) {
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            for (Resource resource : listResources) {
                ContentValues values = toContentValues(resource);
                NBSSQLiteInstrumentation.insert(db, "resource", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步指定用户的收藏数据
     *
     * @param owner         用户id
     * @param listResources 服务器端收藏数据
     */
    public void syncByOwner(String owner, List<Resource> listResources) {
        // Merges the server's list into the owner's local rows in one transaction, in three steps
        // whose order matters: drop local _flag 1 rows, make _flag -1 rows visible as 0, then
        // apply each server entry.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            try {
            // 删除 _flag 为 1 的记录
            String pStrs[] = new String[1];
            pStrs[0] = owner;
            // Rows with _flag 1 are removed for this owner only; other owners' rows are untouched.
            NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND _flag = 1", pStrs);

            // 将 _flag 为 -1 的记录置为 0
            ContentValues values = new ContentValues();
            values.put("_flag", 0);
            String id_StrArr[] = {owner, "-1"};
            // Turns rows written by reinsertAll into normal rows so the _flag >= 0 readers return
            // them from now on.
            NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND _flag = ?", id_StrArr);

            // 先删除旧记录，再插入有效的新记录
            for (Resource resource : listResources) {
                pStrs = new String[3];
                pStrs[0] = resource.getOwner();
                pStrs[1] = resource.getCataid();
                pStrs[2] = resource.getKey();
                // Matches on the entry's own owner, not the owner argument, so an entry for
                // another owner deletes that owner's row.
                NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND cataId = ? AND key = ?", pStrs);
                // Only entries with a positive status and non-empty cataId, key and content are
                // re-inserted; an entry with status 0 therefore just removes its local row, and
                // one with status 1 replaces it with the server copy.
                if (resource.getStatus() > 0 && !StringUtils.isEmpty(resource.getCataid()) && !StringUtils.isEmpty(resource.getKey())
                        && !StringUtils.isEmpty(resource.getContent())) {
                    ContentValues values1 = toContentValues(resource);
                    NBSSQLiteInstrumentation.insert(db, "resource", null, values1);
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新收藏在文件夹中的位置
     *
     * @param resource 收藏数据
     */
    public boolean updateLocation(Resource resource) {
        // Moves one row to another folder and position; true only when at least one row matched
        // owner, cataId and key.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("folderId", resource.getCfid());
            values.put("resOrder", resource.getOrder());
            String where_StrArray[] = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新收藏内容
     *
     * @param resource 收藏数据
     */
    public boolean updateContent(Resource resource) {
        // Overwrites only the content column of the matching row; other columns keep their stored
        // values.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("content", resource.getContent());
            String where_StrArray[] = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加入标签或取消标签
     *
     * @param owner   用户id
     * @param cataid  资源类型
     * @param key     文件id
     * @param topSign 标签状态
     */
    public boolean updateTopSign(String owner, String cataid, String key, int topSign) {
        // Sets the top sign and gives the row a fresh resOrder so it sorts first under resOrder
        // DESC.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            // Computed before the update; if the table is empty or the query fails, the order is
            // 0.
            int order = getNextOrder();
            ContentValues values = new ContentValues();
            values.put("topSign", topSign);
            values.put("resOrder", order);
            String where_StrArray[] = {owner, cataid, key};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新顺序
     *
     * @param resource 收藏数据
     * @param order    顺序
     */
    public boolean updateOrder(Resource resource, int order) {
        // Sets an explicit resOrder on one row; returns false when no row matched or the update
        // threw.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            ContentValues values = new ContentValues();
            values.put("resOrder", order);
            String where_StrArray[] = {resource.getOwner(), resource.getCataid(), resource.getKey()};
            int count = NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新顺序
     *
     * @param resources 收藏列表
     */
    public void updateOrders(List<Resource> resources) {
        // Writes each resource's own resOrder in one transaction, so either all positions are
        // saved or, on an exception, none.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            try {
                for (Resource resource : resources) {
                    ContentValues values = new ContentValues();
                    values.put("resOrder", resource.getOrder());
                    String where_StrArray[] = {resource.getOwner(), resource.getCataid(), resource.getKey()};
                    // Update counts are ignored, so entries with no matching row are skipped
                    // without notice.
                    NBSSQLiteInstrumentation.update(db, "resource", values, "owner = ? AND cataId = ? AND key = ?", where_StrArray);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取下一顺序数值
     */
    public int getNextOrder() {
        // Returns one more than the highest resOrder in the whole table, across all owners and
        // flags; for example, a highest value of 7 gives 8, and an empty table gives 0.
        int order = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            // Sorting by resOrder DESC puts the largest value in the first row, so only that row
            // is read.
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, null, null, null,
                    null, "resOrder DESC");
            if (cursor != null && cursor.moveToNext()) {
                // The mapper builds a full Resource just to read its order.
                order = rowMapper.mapRow(cursor).getOrder();
                order++;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * 删除指定用户的收藏数据
     *
     * @param owner 用户id
     */
    public int deleteByOwner(String owner) {
        // Removes every row of the owner regardless of _flag and returns the number deleted, or 0
        // on error.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            String where_StrArray[] = {owner};
            return NBSSQLiteInstrumentation.delete(db, "resource", "owner = ?", where_StrArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除指定的一条收藏数据
     *
     * @param cataid 类型id
     * @param key    文件id
     */
    public boolean deleteResource(String owner, String cataid, String key) {
        // Deletes the single row identified by owner, cataId and key, whatever its _flag; true
        // only if something was deleted.
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            String where_StrArray[] = {owner, cataid,
                    key};
            int count = NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces each listed row with a copy marked _flag -1 inside one transaction, so the rows
     * vanish from reads until syncByOwner resets them to 0.
     */
    public void reinsertAll(List<Resource> listResources) {
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            try {
            String where_StrArray[] = null;
            for (Resource resource : listResources) {
                where_StrArray = new String[3];
                where_StrArray[0] = resource.getOwner();
                where_StrArray[1] = resource.getCataid();
                where_StrArray[2] = resource.getKey();
                NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND cataId = ? AND key = ?", where_StrArray);
                // The flag is set on the caller's object only long enough for toContentValues to
                // copy it.
                resource.set_flag(-1);
                try {
                    ContentValues values = toContentValues(resource);
                    NBSSQLiteInstrumentation.insert(db, "resource", null, values);
                } finally {
                    // Reset in finally, so every object in the list ends with _flag 0 even if the
                    // insert throws.
                    resource.set_flag(0);
                }
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each listed row by owner, cataId and key in one transaction; entries with no
     * matching row are skipped.
     */
    public void deleteAll(List<Resource> listResources) {
        try {
            SQLiteDatabase db = databaseManager.getWritableDb();
            db.beginTransaction();
            try {
            String where_StrArray[] = null;
            for (Resource resource : listResources) {
                where_StrArray = new String[3];
                where_StrArray[0] = resource.getOwner();
                where_StrArray[1] = resource.getCataid();
                where_StrArray[2] = resource.getKey();
                NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND cataId = ? AND key = ?", where_StrArray);
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the owner in the given folder, whatever its _flag; true if at least one
     * row was removed.
     */
    public boolean deleteByFolder(String owner, long cfid) {
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            // The folder id is bound as text, for example 12 becomes "12", so it compares against
            // the stored folderId.
            String where_StrArray[] = {owner, "" + cfid};
            int count = NBSSQLiteInstrumentation.delete(db, "resource", "owner = ? AND folderId = ?", where_StrArray);
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the owner's visible rows grouped by ascending folderId and, within a folder, by
     * descending resOrder; empty on error.
     */
    public List<Resource> getByOwner(String owner) {
        List<Resource> ret = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND _flag >= 0",
                    new String[]{owner}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                ret.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same ordering as getByOwner but leaves out rows whose folderId is 0.
     */
    public List<Resource> getInFoldersByOwner(String owner) {
        List<Resource> ret = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND folderId <> 0 AND _flag >= 0",
                    new String[]{owner}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                ret.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * Returns the first visible row for owner, cataId and key, or null when none matches or the
     * query fails.
     */
    public Resource getResource(String owner, String cataid, String key) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND cataId = ? AND key = ? AND _flag >= 0",
                    new String[]{owner, cataid, key}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return rowMapper.mapRow(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Visible rows of one owner and cataId, in the same folder and order sort as getByOwner.
     */
    public List<Resource> getByOwnerAndCata(String owner, String cataId) {
        List<Resource> ret = new ArrayList<Resource>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataId}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                ret.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Visible rows of one folder, highest resOrder first; folder is bound as its decimal text.
     */
    public List<Resource> getByOwnerAndFolder(String owner, long folder) {
        List<Resource> resources = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND folderId = ? AND _flag >= 0",
                    new String[]{owner, "" + folder}, null, null,
                    "resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                resources.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resources;
    }

    /**
     * 获取指定类型所有文件id
     *
     * @param owner  用户id
     * @param cataid 类型id
     */
    public List<String> getKeys(String owner, String cataid) {
        // Reads only the key column, in the same order as getByOwnerAndCata, so keys line up with
        // that list.
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    new String[]{"key"}, "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataid}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                int col = cursor.getColumnIndex("key");
                String key = cursor.getString(col);
                list.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 查询指定类型指定文件是否已经收藏
     */
    public boolean exists(String owner, String cataid, String key) {
        // Counts matching visible rows rather than reading them; hidden _flag -1 rows report
        // false.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.getReadableDb();
            cursor = NBSSQLiteInstrumentation.query(db, "resource",
                    ResourceTable.COLUMNS, "owner = ? AND cataId = ? AND key = ? AND _flag >= 0",
                    new String[]{
                            owner, cataid, key}, null, null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 检索出收藏过的收藏项
     */
    public List<Resource> filterExisting(String owner, List<Resource> listFilter) {
        // Returns the entries of listFilter that the owner already has as visible rows, matched on
        // both cataId and key.
        List<Resource> list = new ArrayList<Resource>();
        // An empty owner or list gives an empty result without touching the database.
        if (StringUtils.isEmpty(owner) || listFilter.isEmpty()) {
            return list;
        }
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < listFilter.size(); i++) {
                Resource r = listFilter.get(i);
                // 单引号转义，防止拼接的 SQL 被破坏
                String escapedKey = String.valueOf(r.getKey()).replace("'", "''");
                if (i < listFilter.size() - 1) {
                    sb.append("'" + escapedKey + "'" + ",");
                } else {
                    sb.append("'" + escapedKey + "'");
                }
            }
            List<Resource> listExistKey = new ArrayList<Resource>();
            // Only the owner is bound as a parameter; the inner query narrows to the owner's
            // visible rows before the key filter applies.
            String sql = "SELECT cataId, key FROM (SELECT cataId, key FROM resource WHERE owner = ? AND _flag >= 0) "
                    + "tb WHERE key IN ("
                    + sb.toString() + ")";
            SQLiteDatabase db = databaseManager.getReadableDb();
            c = NBSSQLiteInstrumentation.rawQuery(db, sql, new String[]{owner});
            while (c != null && c.moveToNext()) {
                Resource r = new Resource();
                r.setCataid(c.getString(c.getColumnIndex("cataId")));
                r.setKey(c.getString(c.getColumnIndex("key")));
                listExistKey.add(r);
            }
            // The SQL matched on key alone, so this pass also requires cataId to match; the result
            // keeps the caller's objects in listFilter order.
            for (Resource r : listFilter) {
                for (Resource r2 : listExistKey) {
                    if (StringUtils.isEqual(r.getCataid(), r2.getCataid()) && StringUtils.isEqual(r.getKey(), r2.getKey())) {
                        list.add(r);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
