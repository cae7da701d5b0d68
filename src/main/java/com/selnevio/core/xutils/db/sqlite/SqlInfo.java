package com.selnevio.core.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQL statement and the values bound to its ? placeholders.
 */
public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo() {
    }

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    /** Sets the statement. */
    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public void addBindArg(Object value) {
        bindArgs.add(value);
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    public String[] getBindArgsAsStrings() {
        String[] args = new String[bindArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = bindArgs.get(i);
            args[i] = value == null ? null : String.valueOf(value);
        }
        return args;
    }
}
