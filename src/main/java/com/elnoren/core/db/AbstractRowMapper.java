package com.elnoren.core.db;

/**
 * The name this package gives com.elnoren.core.dao.AbstractRowMapper.
 */
public abstract class AbstractRowMapper<T> extends com.elnoren.core.dao.AbstractRowMapper<T> implements RowMapper<T> {
}
