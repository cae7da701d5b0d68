/*
 * Stores and reads resource rows in the homeResource table, each identified by owner, unit id, key
 * and category id. Every filtered query builds its where clause with getOwnerClause and its
 * arguments with withOwnerArg. Both test the same owner value, so an empty owner becomes "owner is
 * null" and is not bound, while any other owner is bound first. Lists come back ordered by
 * resOrder descending. Inserts and updateTopSign give a row the owner and unit's current maximum
 * resOrder plus one, so it lists first. Writes are synchronized on the single instance handed out
 * by getInstance.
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

import java.util.List;

public class HomeResourceDao2 extends BaseDao {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static HomeResourceDao2 instance;

    /**
     * The null check runs again inside the class lock, so two threads racing here build only one
     * instance. The application context is kept rather than the caller's context.
     */
    public static HomeResourceDao2 getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeResourceDao2.class) {
                if (instance == null) {
                    instance = new HomeResourceDao2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private HomeResourceDao2(Context context) {
        super(context);
    }

    /**
     * Maps a cursor row to a Resource by column name. The column names match the keys written by
     * buildValues, and topSign is read as an int.
     */
    private final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor cursor) throws SQLiteException {
            return mapResource(cursor);
        }

        public Resource mapResource(Cursor cursor) throws SQLiteException {
            Resource resource = new Resource();
            resource.setCataid(getString(cursor, "cataId"));
            resource.setCataName(getString(cursor, "cataName"));
            resource.setKey(getString(cursor, "key"));
            resource.setTopsign(getInt(cursor, "topSign"));
            resource.setContent(getString(cursor, "content"));
            resource.setOwner(getString(cursor, "owner"));
            resource.setUnitId(getString(cursor, "unitId"));
            return resource;
        }
    };

    /**
     * Returns the rows for the owner and unit, highest resOrder first. For example, owner "a" and
     * unit "u" give the clause "owner = ? and unitId = ?" with arguments {"a","u"}. An empty owner
     * gives "owner is null and unitId = ?" with arguments {"u"}.
     */
    public List<Resource> getHomeResources(String Owner, String unitId) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        String where = getOwnerClause(Owner) + "unitId = ?";
        String[] selectionArgs = withOwnerArg(Owner, unitId);
        String orderBy = "resOrder desc ";
        Cursor cursor = db.query("homeResource", null, where, selectionArgs, null, null, orderBy);
        return query(cursor, rowMapper);
    }

    /**
     * The boolean becomes "1" or "0" for the topSign column. The arguments are in the order owner
     * (when bound), unit, flag, which matches the order of the placeholders.
     */
    public List<Resource> getHomeResourcesByTopSign(String owner, String unitId, boolean topSign) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        String where = getOwnerUnitClause(owner) + " and topSign = ?";
        String[] selectionArgs = withOwnerArg(owner, unitId, topSign ? "1" : "0");
        String orderBy = "resOrder desc ";
        Cursor cursor = db.query("homeResource", null, where, selectionArgs, null, null, orderBy);
        return query(cursor, rowMapper);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id counts
     * as success.
     */
    public synchronized boolean insertResource(Resource resource) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        // insertMode true makes buildValues add a resOrder one above the current maximum.
        ContentValues values = buildValues(resource, true);
        return (db.insert("homeResource", null, values)) > 0;
    }

    /**
     * Rewrites every column except resOrder for the row matched by owner, unit, key and cataId, so
     * the row keeps its position.
     */
    public synchronized boolean updateResource(Resource resource) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        String where = getOwnerClause(resource.getOwner()) + "unitId = ? and key = ? and cataId = ?";
        ContentValues values = buildValues(resource, false);
        String[] selectionArgs = withOwnerArg(resource.getOwner(), resource.getUnitId(), resource.getKey(), resource.getCataid());
        return db.update("homeResource", values, where, selectionArgs) > 0;
    }

    /**
     * Changes only topSign and resOrder. For example, if the highest resOrder for the owner and
     * unit is 5, the row gets 6 and moves to the top of the lists.
     */
    public synchronized boolean updateTopSign(Resource resource) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        String where = getOwnerClause(resource.getOwner()) + "unitId = ? and key = ? and cataId = ?";
        // The row receives the current maximum + 1, so it sorts above the row that already holds
        // that value.
        int max = getMaxOrderNumber(resource.getOwner(), resource.getUnitId()) + 1;
        ContentValues values = new ContentValues();
        values.put("topSign", resource.getTopsign());
        values.put("resOrder", max);

        String[] selectionArgs = withOwnerArg(resource.getOwner(), resource.getUnitId(), resource.getKey(), resource.getCataid());
        return db.update("homeResource", values, where, selectionArgs) > 0;
    }

    /**
     * Only the content column is written; every other column keeps its value.
     */
    public synchronized boolean updateContent(Resource resource) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        String where = getOwnerClause(resource.getOwner()) + "unitId = ? and key = ? and cataId = ?";
        ContentValues values = new ContentValues();
        values.put("content", resource.getContent());

        String[] selectionArgs = withOwnerArg(resource.getOwner(), resource.getUnitId(), resource.getKey(), resource.getCataid());
        return db.update("homeResource", values, where, selectionArgs) > 0;
    }

    /**
     * Unlike the other updates, the owner here is always bound as an argument and does not go
     * through getOwnerClause.
     */
    public synchronized boolean updateOrder(String resKey, String Owner, String unitId, int order) {
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resOrder", order);
        return db.update("homeResource", values, "key = ? and owner = ? and unitId = ?", new String[] {resKey, Owner, unitId}) > 0;
    }

    /**
     * Assigns resOrder 1, 2, 3, … in list order inside one transaction. Empty keys are skipped
     * without using up a number, so ["x","","y"] gives x=1 and y=2. Because the lists sort by
     * resOrder descending, the last key in the list shows first. The method returns false for a
     * null list, an empty owner, a closed database, a list with no non-empty keys, or the first
     * update that matches no row.
     */
    public boolean reorderResources(List<String> keyList, String unitId, String owner) {
        synchronized (this) {
            {
                SQLiteDatabase db = DatabaseManager.getWritableDatabase();
                boolean isSuccessful = false;
                if (db.isOpen() && (keyList != null) && !StringUtils.isEmpty(owner)) {
                    db.beginTransaction();
                    try {
                        int index = 0;
                        for (String key : keyList) {
                            if (!StringUtils.isEmpty(key)) {
                                // The pre-increment makes the first order value 1, not 0.
                                isSuccessful = updateOrder(key, owner, unitId, ++index);
                                if (!isSuccessful) {
                                    break;
                                }
                            }
                        }
                        // committed only when the last update succeeded
                        if (isSuccessful) {
                            db.setTransactionSuccessful();
                        }
                    } catch (Exception e) {
                    } finally {
                        // Ending the transaction without setTransactionSuccessful rolls back every
                        // updateOrder made so far, including after a caught exception.
                        db.endTransaction();
                    }
                }
                return isSuccessful;
            }
        }

    }

    /**
     * Uses raw SQL with its own owner test (null rather than empty), so the clause and the
     * argument array are built together below.
     */
    private int getMaxOrderNumber(String owner, String unitId) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();

        String ownerClause = owner == null ? "owner is null" : "owner = ?";
        // Without a unit id the maximum is taken over all of the owner's rows. A null owner is
        // matched with "is null" and is not bound as an argument.
        boolean hasUnitId = !StringUtils.isEmpty(unitId);
        String sqlMax = "select max(resOrder) from homeResource where " + ownerClause + (hasUnitId ? " and unitId = ?" : "");
        // The array must line up with the placeholders. A null owner with a unit gives {unit}, and
        // a null owner without a unit gives no arguments. An owner with a unit gives {owner,
        // unit}, and an owner without a unit gives {owner}.
        String[] selectionArgs = owner == null
                ? (hasUnitId ? new String[] {unitId} : new String[0])
                : (hasUnitId ? new String[] {owner, unitId} : new String[] {owner});
        Cursor cursor = db.rawQuery(sqlMax, selectionArgs);
        // With no matching rows, max() yields NULL, which queryForInt reads as 0.
        return queryForInt(cursor);
    }

    /** The first column of the first row as an int (0 for no row or NULL); closes the cursor. */
    private static int queryForInt(Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the row by the same four-part key used by the updates and deletes.
     */
    public boolean existsResource(String Owner, String unitId, String key, String cataId) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        String where = getOwnerClause(Owner) + "unitId = ? and key = ? and cataId = ?";
        String[] selectionArgs = withOwnerArg(Owner, unitId, key, cataId);
        Cursor cursor = db.query("homeResource", null, where, selectionArgs, null, null, null);
        return exist(cursor);
    }


    /**
     * Deletes by the resource's owner, unit, key and cataId.
     */
    public synchronized boolean removeResource(Resource resource) {
        return deleteResource(resource.getOwner(), resource.getUnitId(), resource.getKey(), resource.getCataid());
    }

    public synchronized boolean deleteResource(String Owner, String unitId, String key, String cataId) {
        SQLiteDatabase db = DatabaseManager.getReadableDatabase();
        String where = getOwnerClause(Owner) + "unitId = ? and key = ? and cataId = ?";
        String[] selectionArgs = withOwnerArg(Owner, unitId, key, cataId);
        return (db.delete("homeResource", where, selectionArgs) > 0);
    }


    //清空所有首页资源信息
    public synchronized boolean clearResources() {
        // Returns false when the table was already empty, because delete then reports 0 rows.
        SQLiteDatabase db = DatabaseManager.getWritableDatabase();
        return (db.delete("homeResource", null, null) > 0);
    }

    /**
     * The trailing " and " lets callers append the next condition directly.
     */
    private String getOwnerClause(String ownerId) {
        return StringUtils.isEmpty(ownerId) ? "owner is null and " : "owner = ? and ";
    }

    // puts the owner in front of the arguments when the owner clause binds it
    private String[] withOwnerArg(String ownerId, String... args) {
        // For example, owner "a" with args {"u","k"} gives {"a","u","k"}. An empty owner returns
        // the args unchanged, to match "owner is null".
        if (StringUtils.isEmpty(ownerId)) {
            return args;
        }
        String[] result = new String[args.length + 1];
        result[0] = ownerId;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    private String getOwnerUnitClause(String ownerId) {
        return getOwnerClause(ownerId) + "unitId = ?";
    }

    /**
     * Copies every field of the resource. resOrder is added only when inserting, so updates
     * through these values leave the order alone.
     */
    private ContentValues buildValues(Resource resource, boolean insertMode) {
        ContentValues values = new ContentValues();
        values.put("cataId", resource.getCataid());
        values.put("cataName", resource.getCataName());
        values.put("key", resource.getKey());
        values.put("topSign", resource.getTopsign());
        values.put("content", resource.getContent());
        values.put("owner", resource.getOwner());
        values.put("unitId", resource.getUnitId());
        if (insertMode) {
            values.put("resOrder", getMaxOrderNumber(resource.getOwner(), resource.getUnitId()) + 1);
        }
        return values;
    }
}
