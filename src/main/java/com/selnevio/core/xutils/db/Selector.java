package com.selnevio.core.xutils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one entity table: {@link #where} starts the WHERE clause,
 * {@link #and} adds an AND condition, {@link #orderBy} orders by a column (true for
 * descending), {@link #offset} skips rows, {@link #limit} limits them, {@link #findFirst} returns
 * the first row, {@link #findAll} all rows.
 */
public class Selector<T> {
    private final SQLiteDatabase db;
    private final TableEntity<T> table;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int offset;
    private int limit = -1;

    Selector(SQLiteDatabase db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector<T> and(String column, String op, Object value) {
        if (where == null) {
            where = WhereBuilder.b(column, op, value);
        } else {
            where.and(column, op, value);
        }
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(TableEntity.quote(column)).append(desc ? " DESC" : " ASC");
        return this;
    }

    /** Skips this many rows. */
    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Returns at most this many rows. */
    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        List<T> list = query(offset + ",1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** All matching rows. */
    public List<T> findAll() throws DbException {
        return query(limit < 0 && offset == 0 ? null : offset + "," + limit);
    }

    private List<T> query(String limit) throws DbException {
        table.ensureCreated();
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.query(TableEntity.quote(table.getName()), null, where == null ? null : where.getClause(),
                    where == null ? null : where.getArgs(), null, null,
                    orderBy.length() == 0 ? null : orderBy.toString(), limit);
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(cursor));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
