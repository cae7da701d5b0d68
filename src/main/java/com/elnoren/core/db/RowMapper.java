package com.elnoren.core.db;

/**
 * The name this package gives com.elnoren.core.dao.RowMapper; a mapper of either name fits both.
 */
public interface RowMapper<T> extends com.elnoren.core.dao.RowMapper<T> {
}
