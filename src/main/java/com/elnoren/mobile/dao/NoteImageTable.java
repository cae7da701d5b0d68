/*
 * Defines the note_imgs table: its name, ten column names, a matching type for each, and no extra
 * definitions, all handed to BaseTable through the overridden getters.
 */
package com.elnoren.mobile.dao;

import com.elnoren.core.dao.BaseTable;

public class NoteImageTable extends BaseTable {
    public static final String TABLE_NAME = "note_imgs";

    public static final String ID = "id";
    public static final String IMG_URL = "img_url";
    public static final String LITIMG = "litimg";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String LIT_HEIGHT = "lit_height";
    public static final String LIT_WIDTH = "lit_width";
    public static final String LOCAL_PATH = "local_path";
    public static final String IS_UPLOAD_ORIGINAL = "is_uploadoriginal";
    public static final String LOCAL_FILE_TIME = "local_file_time";

    /**
     * Order here must match COLUMN_TYPES entry for entry.
     */
    public static final String[] COLUMNS = {ID, IMG_URL, LITIMG, WIDTH, HEIGHT, LIT_HEIGHT,
            LIT_WIDTH, LOCAL_PATH, IS_UPLOAD_ORIGINAL, LOCAL_FILE_TIME};
    /**
     * Parallel to COLUMNS: entry i is the SQL type of column i, so id and both URL fields are
     * text, the flag and the file time are integers.
     */
    public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer", " integer", " integer",
            " integer", " text", " integer", " integer"};

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getExtraDefinitions() {
        // No constraints or extra clauses beyond the column list.
        return null;
    }
}
