package com.selnevio.core.xutils;

import android.content.Context;
import android.database.Cursor;

import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.Selector;
import com.selnevio.core.xutils.db.TableEntity;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;

/**
 * Stores entity objects (classes with {@link com.selnevio.core.xutils.db.annotation.Column} fields)
 * in the tables {@link com.selnevio.core.xutils.db.annotation.Table} names; get one from
 * {@link x#getDb}.
 */
public interface DbManager {

    /** Deletes the rows of the entity's table that match; returns how many. */
    int delete(Class<?> entityType, WhereBuilder where) throws DbException;

    /** Sets the given columns on the rows that match; returns how many. */
    int update(Class<?> entityType, WhereBuilder where, KeyValue... values) throws DbException;

    /** Updates the entity's row (found by its id column): the named columns, or all when none. */
    void update(Object entity, String... columns) throws DbException;

    /** Inserts the entity, replacing a row with the same id. */
    void replace(Object entity) throws DbException;

    /** Inserts the entity. */
    void save(Object entity) throws DbException;

    /** A query on the entity's table. */
    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /** Runs a statement that returns no rows. */
    void execNonQuery(SqlInfo sql) throws DbException;

    /** The entity's table. */
    <T> TableEntity<T> getTable(Class<T> entityType) throws DbException;

    /** Runs a query; the caller closes the cursor. */
    Cursor execQuery(SqlInfo sql) throws DbException;

    /** Where a database lives: the file name and version. */
    class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }
    }
}
