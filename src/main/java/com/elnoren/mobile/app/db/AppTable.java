/*
 * Describes the schema of the app table to BaseTable: the base table name, 22 column names and a
 * SQLite type for each column.
 */
package com.elnoren.mobile.app.db;

import com.elnoren.core.dao.BaseTable;

public class AppTable extends BaseTable {
    public static final String TABLE_NAME = "app";
    public static final String COL_AID = "aId";
    public static final String COL_APP_ID = "appId";
    public static final String COL_APP_NAME = "appName";
    public static final String COL_CATA_ID = "cataId";
    public static final String COL_OWNER = "owner";
    public static final String COL_UNIT_ID = "unitId";
    public static final String COL_SITE_ORDER = "siteOrder";
    public static final String COL_APP_URL = "appUrl";
    public static final String COL_AVAILABLE = "available";
    public static final String COL_RESOURCE_TYPE = "resourceType";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_FOCUS = "focus";
    public static final String COL_LOGIN_ID = "loginId";
    public static final String COL_LOGO_URL = "logoUrl";
    public static final String COL_LOGIN_URL = "loginUrl";
    public static final String COL_NEED_LOGIN = "needLogin";
    public static final String COL_PROPERTIES = "properties";
    public static final String COL_USER_CLIENT_TOOL = "userClientTool";
    public static final String COL_OTHER_CONFIG = "otherConfig";
    public static final String COL_ADD_STATE = "addState";
    public static final String COL_UPDATE_TIME = "updateTime";
    public static final String COL_JSON_STR = "jsonStr";

    /**
     * Parallel to COLUMN_TYPES: the column named at each index takes the type found at the same
     * index in that array.
     */
    public static String[] COLUMNS = new String[]{
            COL_AID, COL_APP_ID, COL_APP_NAME, COL_CATA_ID, COL_OWNER, COL_UNIT_ID,
            COL_SITE_ORDER, COL_APP_URL, COL_AVAILABLE, COL_RESOURCE_TYPE,
            COL_DESCRIPTION, COL_FOCUS, COL_LOGIN_ID, COL_LOGO_URL, COL_LOGIN_URL,
            COL_NEED_LOGIN, COL_PROPERTIES, COL_USER_CLIENT_TOOL,
            COL_OTHER_CONFIG, COL_ADD_STATE, COL_UPDATE_TIME,
            COL_JSON_STR};

    /**
     * Each type string starts with a space. siteOrder, available, resourceType, focus, loginId,
     * needLogin, userClientTool, addState and updateTime are integer, and the rest are text.
     * Reordering one array without the other would give columns the wrong type.
     */
    public static String[] COLUMN_TYPES = new String[]{
            " text", " text", " text", " text", " text", " text",
            " integer", " text", " integer", " integer",
            " text", " integer", " integer", " text", " text",
            " integer", " text", " integer", " text",
            " integer", " integer", " text"};

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    /**
     * Returns only the base name. AppDao appends its suffix itself when creating and querying, so
     * its table names differ from this value whenever the suffix is non-empty.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Supplies no extra SQL for this table.
     */
    @Override
    public String[] getExtraSql() {
        return null;
    }
}
