package com.elnoren.core.db;

/**
 * Table schema whose columns carry default fragments (getColumnDefaults).
 */
public abstract class Table extends BaseTable {
}
