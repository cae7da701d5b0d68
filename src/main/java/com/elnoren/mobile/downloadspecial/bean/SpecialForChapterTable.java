/*
 * Describes a database table's schema to the Table base class through four overridden getters. The
 * getters return the shared static constants themselves.
 */
package com.elnoren.mobile.downloadspecial.bean;

import com.elnoren.core.db.Table;

public class SpecialForChapterTable extends Table {
    public static final String tableName = "tb_special_for_chapter";
    public static final String userIdColumn = "user_id";
    public static final String specialIdColumn = "specialId";
    public static final String downloadUrlColumn = "downloadUrl";
    public static final String statusColumn = "status";
    public static final String chapterCountColumn = "chapter_count";

    /**
     * The three arrays are parallel by index, so chapter_count at index 3 is paired with "
     * integer" and " DEFAULT 0". This order differs from the order of the constant declarations
     * above.
     */
    public static final String[] columnNames = {userIdColumn, specialIdColumn, downloadUrlColumn, chapterCountColumn, statusColumn};
    public static final String[] columnTypes = {" text", " text", " text", " integer", " integer"};
    /**
     * The three text columns get a single space instead of a default clause.
     */
    public static final String[] columnDefaults = {" ", " ", " ", " DEFAULT 0", " DEFAULT 0"};

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String[] getColumnTypes() {
        return columnTypes;
    }

    @Override
    public String[] getColumnDefaults() {
        return columnDefaults;
    }
}
