package com.elnoren.core.db;

/**
 * The name this package gives com.elnoren.core.dao.DbTableManager.
 */
public class DbTableManager extends com.elnoren.core.dao.DbTableManager {
}
