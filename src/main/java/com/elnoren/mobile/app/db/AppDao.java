/*
 * Stores and reads AppInfo records in a SQLite table named "app" plus a per-instance suffix, so
 * several separate copies of the table can exist side by side. getInstance keeps one AppDao per
 * suffix in a static map, and each constructor asks DbTableManager to create its table before any
 * query can run. Reads build a where clause from owner, unit and an id or URL column, run it on
 * the readable database and turn the rows into AppInfo objects through the shared mapper. Writes
 * use toContentValues on the writable database. insertApp places a new row after the highest
 * siteOrder of its owner and unit, and updateOrders renumbers a list of apps inside one
 * transaction.
 */
package com.elnoren.mobile.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.DbTableManager;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.database.DatabaseHelper;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class AppDao extends BaseDao {
    /**
     * Shared mapper that turns one cursor row into an AppInfo. Each setter looks its column up by
     * the AppTable name constant rather than by position. addState becomes a boolean that is true
     * only for the value 1, and toContentValues always writes that value.
     */
    public static final RowMapper<AppInfo> mapper = new AbstractRowMapper() {
        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toAppInfo(cursor);
        }

        public AppInfo toAppInfo(Cursor cursor) throws SQLiteException {
            AppInfo app = new AppInfo();

            app.setAid(getString(cursor, AppTable.COL_AID));
            app.setAppId(getString(cursor, AppTable.COL_APP_ID));
            app.setName(getString(cursor, AppTable.COL_APP_NAME));
            app.setCataId(getString(cursor, AppTable.COL_CATA_ID));
            app.setOwner(getString(cursor, AppTable.COL_OWNER));
            app.setUnitId(getString(cursor, AppTable.COL_UNIT_ID));
            app.setOrder(getInt(cursor, AppTable.COL_SITE_ORDER));
            app.setUrl(getString(cursor, AppTable.COL_APP_URL));
            app.setAvailable(getInt(cursor, AppTable.COL_AVAILABLE));
            app.setResourceType(getInt(cursor, AppTable.COL_RESOURCE_TYPE));
            app.setDescription(getString(cursor, AppTable.COL_DESCRIPTION));
            app.setFocus(getInt(cursor, AppTable.COL_FOCUS));
            app.setLoginId(getInt(cursor, AppTable.COL_LOGIN_ID));
            app.setLogoUrl(getString(cursor, AppTable.COL_LOGO_URL));
            app.setLoginUrl(getString(cursor, AppTable.COL_LOGIN_URL));
            app.setNeedLogin(getInt(cursor, AppTable.COL_NEED_LOGIN));
            app.setProperties(getString(cursor, AppTable.COL_PROPERTIES));
            app.setUseClientTool(getInt(cursor, AppTable.COL_USER_CLIENT_TOOL));
            app.setOtherConfig(getString(cursor, AppTable.COL_OTHER_CONFIG));
            app.setAdded(getInt(cursor, AppTable.COL_ADD_STATE) == 1);
            app.setUpdateTime(getLong(cursor, AppTable.COL_UPDATE_TIME));
            app.setJsonStr(getString(cursor, AppTable.COL_JSON_STR));

            return app;
        }
    };

    /**
     * Holds one DAO per table suffix. It is filled lazily inside the synchronized getInstance, so
     * two threads asking for the same suffix receive the same object.
     */
    private static Map<String, AppDao> instances;
    private DatabaseHelper dbHelper;
    /**
     * Appended to AppTable.TABLE_NAME in every statement, so each instance reads and writes only
     * its own table.
     */
    private String tableSuffix;

    private AppDao(Context context, String tableSuffix) {
        super();
        this.tableSuffix = tableSuffix;
        this.dbHelper = DatabaseHelper.getInstance(context);
        // Runs in the constructor, before getInstance stores the instance, so the table is
        // requested before any caller can query it.
        DbTableManager.createTable(dbHelper.getWritableDb(), new AppTable(), AppTable.TABLE_NAME + tableSuffix);
    }

    public static synchronized AppDao getInstance(Context ctx, String tableSuffix) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        AppDao instance = instances.get(tableSuffix);
        if (instance == null) {
            instance = new AppDao(ctx, tableSuffix);
            instances.put(tableSuffix, instance);
        }
        return instance;
    }

    public List<AppInfo> listByOwnerAndUnit(String owner, String unitId) {
        return listByOwnerAndUnit(owner, unitId, false);
    }

    /**
     * Returns every app of the given owner and unit sorted by siteOrder, ascending by default.
     * desc only appends " desc" to the order clause.
     */
    public List<AppInfo> listByOwnerAndUnit(String owner, String unitId, boolean desc) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String[] args = new String[]{owner, unitId};
        String orderBy = AppTable.COL_SITE_ORDER + (desc ? " desc" : "");

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, orderBy) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, orderBy);
        return query(cursor, mapper);
    }

    /**
     * Matches on the aId column, not appId, together with owner and unit. The cursor goes to
     * BaseDao.get with the shared mapper.
     */
    public AppInfo getByIdOwnerUnit(String appId, String owner, String unitId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_AID + " = ? and " + AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String[] args = new String[]{appId, owner, unitId};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * Matches on appId alone, across every owner and unit in this suffix's table.
     */
    public AppInfo getByAppId(String appId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_APP_ID + " = ?";
        String[] args = new String[]{appId};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return get(cursor, mapper);
    }

    /**
     * Matches on the URL alone, with no owner or unit filter.
     */
    public AppInfo getByUrl(String url) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_APP_URL + " = ?";
        String[] args = new String[]{url};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return get(cursor, mapper);
    }

    // Names callers use for insertApp, existsByIdOwnerUnit and deleteByIdOwnerUnit.
    public boolean insert(AppInfo app) {
        return insertApp(app);
    }

    public boolean exists(String appId, String owner, String unitId) {
        return existsByIdOwnerUnit(appId, owner, unitId);
    }

    public boolean delete(String appId, String owner, String unitId) {
        return deleteByIdOwnerUnit(appId, owner, unitId);
    }

    /**
     * An order of 0 means "append": the method takes the highest siteOrder for the same owner and
     * unit and adds 1, so existing orders 1 to 4 give 5. Math.max turns a negative maximum into 0,
     * so a maximum of -3 gives 1. If getMaxOrder returns its fallback of Integer.MAX_VALUE - 1,
     * the stored order becomes Integer.MAX_VALUE. The method is synchronized so two inserts on
     * this instance cannot read the same maximum.
     */
    public synchronized boolean insertApp(AppInfo app) {
        String table = AppTable.TABLE_NAME + tableSuffix;

        SQLiteDatabase database = dbHelper.getWritableDb();
        ContentValues values = toContentValues(app);
        int order = app.getOrder();
        if (order == 0) {
            order = getMaxOrder(app.getOwner(), app.getUnitId());
            order = Math.max(order, 0) + 1;
        }
        // Overwrites the siteOrder that toContentValues copied from app.getOrder(), so the
        // computed order is the value stored.
        values.put(AppTable.COL_SITE_ORDER, order);
        long insertRst = !(database instanceof SQLiteDatabase) ? database.insert(table, null, values) : NBSSQLiteInstrumentation.insert(database, table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        return insertRst > 0;
    }

    /**
     * Checks only the aId column, so a row belonging to any owner or unit counts as a match.
     */
    public boolean existsByAid(String appId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_AID + " = ?";
        String[] args = new String[]{appId};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return exist(cursor);
    }

    /**
     * Unlike the other lookups, this one prints any exception and reports it as false, the same
     * answer as "not present".
     */
    public boolean existsByIdOwnerUnit(String appId, String owner, String unitId) {
        try {
            String table = AppTable.TABLE_NAME + tableSuffix;
            String where = AppTable.COL_AID + " = ? and " + AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
            String[] args = new String[]{appId, owner, unitId};

            SQLiteDatabase database = dbHelper.getReadableDb();
            Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
            return exist(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tests whether this owner and unit already hold a row with this URL.
     */
    public boolean isSubscribedByUrl(String url, String owner, String unitId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_APP_URL + " = ? and " + AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String[] args = new String[]{url, owner, unitId};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return exist(cursor);
    }

    /**
     * Same test as isSubscribedByUrl, but keyed on the appId column rather than aId.
     */
    public boolean isSubscribedByAppId(String appId, String owner, String unitId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_APP_ID + " = ? and " + AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String[] args = new String[]{appId, owner, unitId};

        SQLiteDatabase database = dbHelper.getReadableDb();
        Cursor cursor = !(database instanceof SQLiteDatabase) ? database.query(table, null, where, args, null, null, null) : NBSSQLiteInstrumentation.query(database, table, null, where, args, null, null, null);
        return exist(cursor);
    }

    /**
     * Finds the row by aId, owner and unit and rewrites every field, including app's own
     * siteOrder. addState is set to 1 and updateTime to now. Returns false when no row matched.
     */
    public synchronized boolean updateApp(AppInfo app) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        SQLiteDatabase database = dbHelper.getWritableDb();
        ContentValues values = toContentValues(app);
        String where = AppTable.COL_AID + " = ? and " + AppTable.COL_OWNER
                + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String args[] = new String[]{app.getAid(), app.getOwner(), app.getUnitId()};
        int rs = !(database instanceof SQLiteDatabase) ? database.update(table, values, where, args) : NBSSQLiteInstrumentation.update(database, table, values, where, args);
        return rs > 0;
    }

    /**
     * Matches on appId, not on aId as updateApp does, and changes only siteOrder. Returns true
     * when at least one row changed.
     */
    public synchronized boolean updateOrderByAppId(String appId, String owner, String unitId, int order) {
        String table = AppTable.TABLE_NAME + tableSuffix;

        SQLiteDatabase database = dbHelper.getWritableDb();
        ContentValues values = new ContentValues();
        values.put(AppTable.COL_SITE_ORDER, order);
        String where = AppTable.COL_APP_ID + " = ? and " + AppTable.COL_OWNER
                + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String args[] = new String[]{appId, owner, unitId};
        int rs = !(database instanceof SQLiteDatabase) ? database.update(table, values, where, args) : NBSSQLiteInstrumentation.update(database, table, values, where, args);
        return rs > 0;
    }

    /**
     * Assigns ascending orders (starting at 1) to the given apps in list order, skipping empty ids.
     * Commits only if the last update succeeded.
     */
    public boolean updateOrders(List<String> appIds, String unitId, String owner) {
        // Holds the instance lock for the whole renumbering, so insertApp and the updates on this
        // instance cannot interleave with it. The synchronized updateOrderByAppId re-enters the
        // same lock.
        synchronized (this) {
            SQLiteDatabase database = dbHelper.getWritableDb();
            if (database.isOpen()) {
                // This check happens only once the database is known to be open, and a null unitId
                // is not rejected here.
                if (appIds == null || StringUtils.isEmpty(owner)) {
                    return false;
                }
                // rs stays false when every id is empty, so an all-empty list commits nothing and
                // returns false.
                boolean rs = false;
                database.beginTransaction();
                try {
                    int index = 0;
                    for (String appId : appIds) {
                        if (StringUtils.isEmpty(appId)) {
                            continue;
                        }
                        // index counts only non-empty ids, so [a, "", b] gives a the order 1 and b
                        // the order 2.
                        index++;
                        rs = updateOrderByAppId(appId, owner, unitId, index);
                        if (!rs) {
                            break;
                        }
                    }
                    if (rs) {
                        database.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    // not marked successful, so endTransaction rolls back
                    rs = false;
                } finally {
                    database.endTransaction();
                }
                return rs;
            }

            return false;
        }
    }

    /**
     * Deletes by aId, owner and unit. Returns true when at least one row went away.
     */
    public boolean deleteByIdOwnerUnit(String appId, String owner, String unitId) {
        String table = AppTable.TABLE_NAME + tableSuffix;
        String where = AppTable.COL_AID + " = ? and " + AppTable.COL_OWNER + " = ? and " + AppTable.COL_UNIT_ID + " = ?";
        String[] args = new String[]{appId, owner, unitId};
        SQLiteDatabase database = dbHelper.getWritableDb();
        int result = !(database instanceof SQLiteDatabase) ? database.delete(table, where, args) : NBSSQLiteInstrumentation.delete(database, table, where, args);
        return result > 0;
    }

    /**
     * Removes every row in this suffix's table. It also returns false when the table was already
     * empty.
     */
    public boolean deleteAll() {
        String table = AppTable.TABLE_NAME + tableSuffix;
        SQLiteDatabase database = dbHelper.getWritableDb();
        int result = !(database instanceof SQLiteDatabase) ? database.delete(table, null, null) : NBSSQLiteInstrumentation.delete(database, table, null, null);
        return result > 0;
    }

    /**
     * Returns the highest siteOrder for the owner and unit. It returns Integer.MAX_VALUE - 1 when
     * the database is closed, the query throws, or the cursor has no first row.
     */
    public int getMaxOrder(String owner, String unitId) {
        SQLiteDatabase database = dbHelper.getReadableDb();
        if (!database.isOpen()) {
            return Integer.MAX_VALUE - 1;
        }
        // An empty owner matches rows with a null or empty owner. An empty unitId drops the unit filter
        // entirely, so the maximum is then taken across all units of that owner.
        String _owner = StringUtils.isEmpty(owner) ? ("(" + AppTable.COL_OWNER + " is null or " + AppTable.COL_OWNER + " = ?)") : (AppTable.COL_OWNER + " = ?");
        _owner += (StringUtils.isEmpty(unitId) ? "" : (" and " + AppTable.COL_UNIT_ID + " = ?"));
        List<String> argList = new ArrayList<>();
        // The owner argument is always present: in the empty-owner case the empty string fills the
        // "= ?" half of the null-or-empty test.
        argList.add(StringUtils.isEmpty(owner) ? "" : owner);
        if (!StringUtils.isEmpty(unitId)) {
            argList.add(unitId);
        }
        // The args are added in the same order as the placeholders: owner first, then unitId only
        // when non-empty.
        String[] args = argList.toArray(new String[0]);
        String table = AppTable.TABLE_NAME + tableSuffix;
        // Only column and table names are concatenated into the SQL; the owner and unit values are
        // passed as bound arguments.
        String sql = "select max(" + AppTable.COL_SITE_ORDER + ") from " + table + " where " + _owner;
        Cursor cursor = null;
        try {
            cursor = !(database instanceof SQLiteDatabase) ? database.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(database, sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int order = Integer.MAX_VALUE - 1;
        if (cursor != null && cursor.moveToFirst()) {
            order = cursor.getInt(0);
            cursor.close();
        }
        return order;
    }

    /**
     * Copies every AppInfo field to its column. addState is forced to 1 and updateTime to the
     * current time in milliseconds, so each insert or update marks the row as added and refreshes
     * its timestamp whatever app holds.
     */
    private ContentValues toContentValues(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put(AppTable.COL_AID, app.getAid());
        values.put(AppTable.COL_APP_ID, app.getAppId());
        values.put(AppTable.COL_APP_NAME, app.getName());
        values.put(AppTable.COL_CATA_ID, app.getCataId());
        values.put(AppTable.COL_OWNER, app.getOwner());
        values.put(AppTable.COL_UNIT_ID, app.getUnitId());
        values.put(AppTable.COL_SITE_ORDER, app.getOrder());
        values.put(AppTable.COL_APP_URL, app.getUrl());
        values.put(AppTable.COL_AVAILABLE, app.getAvailable());
        values.put(AppTable.COL_RESOURCE_TYPE, app.getResourceType());
        values.put(AppTable.COL_DESCRIPTION, app.getDescription());
        values.put(AppTable.COL_FOCUS, app.getFocus());
        values.put(AppTable.COL_LOGIN_ID, app.getLoginId());
        values.put(AppTable.COL_LOGO_URL, app.getLogoUrl());
        values.put(AppTable.COL_LOGIN_URL, app.getLoginUrl());
        values.put(AppTable.COL_NEED_LOGIN, app.getNeedLogin());
        values.put(AppTable.COL_PROPERTIES, app.getProperties());
        values.put(AppTable.COL_USER_CLIENT_TOOL, app.getUseClientTool());
        values.put(AppTable.COL_OTHER_CONFIG, app.getOtherConfig());
        values.put(AppTable.COL_ADD_STATE, 1);
        values.put(AppTable.COL_UPDATE_TIME, System.currentTimeMillis());
        values.put(AppTable.COL_JSON_STR, app.getJsonStr());
        return values;
    }
}
