package com.elnoren.mobile.rss.database;

import com.elnoren.core.db.BaseTable;

/**
 * One owner's favourite articles, "favorite" + owner: the article (newsID) with its text, cover,
 * source and the site (siteId) it came from.
 */
public class FavoriteTable extends BaseTable {

    public static final String TABLE_NAME = "favorite";

    public static final String[] COLUMNS = new String[]{"cataID", "newsID", "title", "cover", "pubData",
            "article", "abstract", "insertTime", "resourceType", "owner", "author", "isbn", "detailUrl",
            "source", "sourceUrl", "siteId", "version"};

    public static final String[] COLUMN_TYPES = new String[]{" text", " text", " text", " text", " text",
            " text", " text", " integer", " integer", " text", " text", " text", " text",
            " text", " text", " text", " integer"};

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getColumnTypes() {
        return COLUMN_TYPES;
    }
}
