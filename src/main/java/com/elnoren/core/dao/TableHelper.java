package com.elnoren.core.dao;

/**
 * Another name callers use for DbTableManager; its static table operations are inherited.
 */
public class TableHelper extends DbTableManager {
}
