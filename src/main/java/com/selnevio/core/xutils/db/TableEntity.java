package com.selnevio.core.xutils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnevio.core.xutils.db.annotation.Column;
import com.selnevio.core.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of an entity class: its name (from {@link Table}, else the class name) and the
 * fields marked with {@link Column}. The table is created on first use.
 */
public class TableEntity<T> {
    private final SQLiteDatabase db;
    private final Class<T> type;
    private final String name;
    private final List<Field> columns = new ArrayList<Field>();
    private Field id;
    private boolean checked;

    TableEntity(SQLiteDatabase db, Class<T> type) {
        this.db = db;
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        this.name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(field);
                if (column.isId()) {
                    id = field;
                }
            }
        }
    }

    /** The table name. */
    public String getName() {
        return name;
    }

    /** Whether the table exists; creates it when it does not. */
    public boolean tableIsExists() {
        ensureCreated();
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    static String quote(String column) {
        return "\"" + column + "\"";
    }

    static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    Field getId() {
        return id;
    }

    List<Field> getColumns() {
        return columns;
    }

    void ensureCreated() {
        if (checked) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (");
        if (id == null) {
            sql.append("\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        boolean first = id != null;
        for (Field field : columns) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(quote(columnName(field))).append(' ').append(sqlType(field.getType()));
            if (field == id) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(")");
        db.execSQL(sql.toString());
        checked = true;
    }

    private static String sqlType(Class<?> c) {
        if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == boolean.class
                || c == Boolean.class || c == short.class || c == Short.class) {
            return "INTEGER";
        }
        if (c == float.class || c == Float.class || c == double.class || c == Double.class) {
            return "REAL";
        }
        if (c == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    ContentValues toValues(Object entity, String[] only) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            String column = columnName(field);
            if (only != null && only.length > 0 && !contains(only, column)) {
                continue;
            }
            // Keys go into the SQL as they are; quoting lets names like "order" through.
            put(values, quote(column), field.get(entity));
        }
        return values;
    }

    static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, String.valueOf(value));
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    T fromCursor(Cursor cursor) throws Exception {
        T entity = type.newInstance();
        for (Field field : columns) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> c = field.getType();
            if (c == int.class || c == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (c == long.class || c == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (c == boolean.class || c == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (c == short.class || c == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (c == float.class || c == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (c == double.class || c == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (c == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else if (c == String.class) {
                field.set(entity, cursor.getString(index));
            }
        }
        return entity;
    }
}
