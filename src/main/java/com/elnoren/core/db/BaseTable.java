package com.elnoren.core.db;

/**
 * The name this package gives com.elnoren.core.dao.BaseTable; tables of both names go into one
 * table list.
 */
public abstract class BaseTable extends com.elnoren.core.dao.BaseTable {
}
