package com.selnevio.core.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link DbManager} over one SQLite file; tables are created from the entity classes on first use.
 */
public class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> INSTANCES = new HashMap<String, DbManagerImpl>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<Class<?>, TableEntity<?>>();

    private DbManagerImpl(DaoConfig config) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(config.getContext(), config.getDbName(), null,
                config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        db = helper.getWritableDatabase();
    }

    public static synchronized DbManager getInstance(DaoConfig config) {
        DbManagerImpl manager = INSTANCES.get(config.getDbName());
        // A closed database is opened again.
        if (manager == null || !manager.db.isOpen()) {
            manager = new DbManagerImpl(config);
            INSTANCES.put(config.getDbName(), manager);
        }
        return manager;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> TableEntity<T> table(Class<T> type) {
        TableEntity<T> table = (TableEntity<T>) tables.get(type);
        if (table == null) {
            table = new TableEntity<T>(db, type);
            tables.put(type, table);
        }
        table.ensureCreated();
        return table;
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            TableEntity<?> table = table(entityType);
            return db.delete(TableEntity.quote(table.getName()), where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder where, KeyValue... values) throws DbException {
        try {
            TableEntity<?> table = table(entityType);
            ContentValues contentValues = new ContentValues();
            for (KeyValue kv : values) {
                TableEntity.put(contentValues, TableEntity.quote(kv.key), kv.value);
            }
            return db.update(TableEntity.quote(table.getName()), contentValues, where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void update(Object entity, String... columns) throws DbException {
        try {
            TableEntity<?> table = table(entity.getClass());
            Field id = table.getId();
            if (id == null) {
                throw new DbException("no id column: " + table.getName());
            }
            Object idValue = id.get(entity);
            db.update(TableEntity.quote(table.getName()), table.toValues(entity, columns),
                    TableEntity.quote(TableEntity.columnName(id)) + " = ?",
                    new String[]{String.valueOf(idValue)});
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void replace(Object entity) throws DbException {
        try {
            TableEntity<?> table = table(entity.getClass());
            db.insertWithOnConflict(TableEntity.quote(table.getName()), null, table.toValues(entity, null),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public void save(Object entity) throws DbException {
        try {
            TableEntity<?> table = table(entity.getClass());
            db.insertOrThrow(TableEntity.quote(table.getName()), null, table.toValues(entity, null));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(db, table(entityType));
    }

    @Override
    public void execNonQuery(SqlInfo sql) throws DbException {
        try {
            db.execSQL(sql.getSql(), sql.getBindArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @Override
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        return table(entityType);
    }

    @Override
    public Cursor execQuery(SqlInfo sql) throws DbException {
        try {
            return db.rawQuery(sql.getSql(), sql.getBindArgsAsStrings());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
