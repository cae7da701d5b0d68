package com.selnevio.core.xutils.ex;

/**
 * A failed database operation of {@link com.selnevio.core.xutils.DbManager}.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
