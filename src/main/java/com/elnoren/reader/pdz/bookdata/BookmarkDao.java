/*
 * Keeps per-book bookmarks, the last reading position and style, fonts and comments in a local
 * SQLite database fetched from DatabaseHolder.getDatabase() on each call. Rows in bookMark are
 * keyed by ssid and split by title: rows with a title are user bookmarks, while a row with a NULL
 * title holds the last page, font and read record, written by saveBookmarkStyle and read by
 * getBookmarkStyle. Every WHERE clause is built by concatenating values escaped with quote, and
 * when db is non-null each call goes through NBSSQLiteInstrumentation. Methods returning a Cursor
 * leave it on the first row, and the caller must close it.
 */
package com.elnoren.reader.pdz.bookdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.reader.pdz.PageUtils;
import com.elnoren.reader.pdz.db.DatabaseHolder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class BookmarkDao {

    // 转义为SQL字符串字面量(含引号), null按"null"处理
    private static String quote(String value) {
        // Example: O'Neil becomes 'O''Neil', quotes included, so the result can follow = directly;
        // because null turns into the text null and never SQL NULL, untitled rows are matched with
        // separate IS NULL clauses.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    //插入自动书签
    public long insertBookmark(String ssid, String bmTitle, int pageType, int pageNo,
                               String remark, int fontNo, String fontName, String readRecord) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        // With a null bmTitle neither title nor bmType is set, which produces the untitled style
        // row that saveBookmarkStyle and getBookmarkStyle rely on.
        if (bmTitle != null) {
            values.put("title", bmTitle);
            values.put("bmType", 1);
        }
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("remark", remark);

        // insertTime and updateTime come from two separate clock reads, so they can differ
        // slightly.
        values.put("insertTime", System.currentTimeMillis());
        values.put("updateTime", System.currentTimeMillis());

        values.put("fontNo", fontNo);
        values.put("fontType", fontName);

        values.put("readRecord", readRecord);
        // insert returns the new row id, or -1 when SQLite reports an error.
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            return db.insert("bookMark", null, values);
        } else {
            return NBSSQLiteInstrumentation.insert(db, "bookMark", null, values);
        }
    }

    /**
     * 添加阅读书签
     *
     * @param ssid
     * @param bmTitle
     * @param pageType
     * @param pageNo
     * @param readRecord
     * @param remark
     * @return long 插入书签完成时返回大于0;当书签已存在时,返回-2;出现异常时返回-1;
     */
    public long addBookmark(String ssid, String bmTitle, int pageType, int pageNo,
                            String readRecord, String remark) {

        // bmTitle must be non-null. An empty title is replaced by the page type name, a space and
        // the page label; for example, pageNo 12 gives the type name followed by " 第12页".
        if (bmTitle.equals("")) bmTitle = getPageTypeName(pageType) + " " + formatPageTitle(pageNo);
        // A second bookmark with the same title for the same ssid is refused here with -2, before
        // anything is written.
        if (hasBookmark(ssid, bmTitle)) return -2;

        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("title", bmTitle);
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("remark", remark);
        // bmType 1 is the same marker insertBookmark sets whenever it is given a title.
        values.put("bmType", 1);
        values.put("readRecord", readRecord);

        values.put("insertTime", System.currentTimeMillis());
        values.put("updateTime", System.currentTimeMillis());
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            return db.insert("bookMark", null, values);
        } else {
            return NBSSQLiteInstrumentation.insert(db, "bookMark", null, values);
        }
    }

    public String formatPageTitle(int pageNo) {
        return String.format("第%d页", pageNo);
    }

    /**
     * Delegates to PageUtils.defaultPageName; addBookmark uses it to build a default title.
     */
    public String getPageTypeName(int pageType) {
        return PageUtils.defaultPageName(pageType);
    }

    /**
     * 检查书签是否存在
     *
     * @param bmTitle 书签标题
     * @return 布尔值
     */
    public boolean hasBookmark(String ssid, String bmTitle) {
        Cursor cur = null;
        String[] strarry = {"ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            // Only the row count is used; the selected columns are never read.
            cur = db.query(true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null, null,
                    null, null, null);
        } else {
            cur = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null, null,
                    null, null, null);
        }
        if (cur.getCount() > 0) {
            cur.close();
            return true;
        } else {
            cur.close();
            return false;
        }
    }

    /**
     * Counts titled bookmarks only, so the untitled style row saved for the same page never makes
     * this true. Exceptions are logged and reported as false, and the finally block closes the
     * cursor even if close itself throws.
     */
    public boolean hasPageBookmark(String ssid, int pageType, int pageNo) {
        Cursor cur = null;
        try {
            String[] strarry = {"ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime"};
            SQLiteDatabase db = DatabaseHolder.getDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cur = db.query(true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND pageType=" + pageType + " AND pageNo=" + pageNo + " AND title is not null",
                        null, null, null, null, null);
            } else {
                cur = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND pageType=" + pageType + " AND pageNo=" + pageNo + " AND title is not null",
                        null, null, null, null, null);
            }
            if (cur.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Like hasPageBookmark, only titled bookmarks are removed, so the untitled style record on
     * that page is kept.
     */
    public boolean deletePageBookmark(String ssid, int pageType, int pageNo) {
        String where = "ssid=" + quote(ssid) + " AND pageType=" + pageType + " AND pageNo=" + pageNo + " AND title is not null";

        SQLiteDatabase db = DatabaseHolder.getDatabase();

        int i = 0;
        if (!(db instanceof SQLiteDatabase)) {
            i = db.delete("bookMark", where, null);                    //删除完成则返回删除的记录数
        } else {
            i = NBSSQLiteInstrumentation.delete(db, "bookMark", where, null);
        }
        // delete returns the number of rows removed, so true means at least one titled bookmark
        // was on that page.
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除指定标题的阅读书签
     *
     * @param bmTitle 书签标题
     * @return 删除是否成功
     */
    public boolean deleteBookmarkByTitle(String ssid, String bmTitle) {
        // Removes every row of that book with exactly this title; a null bmTitle matches the text
        // null, not the untitled style row.
        String where = "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle);
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        int i = 0;
        if (!(db instanceof SQLiteDatabase)) {
            i = db.delete("bookMark", where, null);                    //删除完成则返回删除的记录数
        } else {
            i = NBSSQLiteInstrumentation.delete(db, "bookMark", where, null);
        }
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除该书所有带标题的阅读书签
     *
     * @param ssid
     * @return 删除是否成功
     */
    public boolean deleteTitledBookmarks(String ssid) {
        // In SQL, title<>'' evaluates to NULL for untitled rows, so the style row survives, along
        // with any row whose title is empty; only non-empty titles are deleted.
        String where = "ssid=" + quote(ssid) + " AND title<>''";
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        int i = 0;
        if (!(db instanceof SQLiteDatabase)) {
            i = db.delete("bookMark", where, null);                    //删除完成则返回删除的记录数
        } else {
            i = NBSSQLiteInstrumentation.delete(db, "bookMark", where, null);
        }
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除该书的全部书签
     *
     * @param ssid
     * @return 删除是否成功
     */
    public boolean deleteBookmarks(String ssid) {
        // Unlike deleteTitledBookmarks, this also removes the untitled style row, so
        // getBookmarkStyle returns an empty map afterwards.
        String where = "ssid=" + quote(ssid);
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        int i = 0;
        if (!(db instanceof SQLiteDatabase)) {
            i = db.delete("bookMark", where, null);                    //删除完成则返回删除的记录数
        } else {
            i = NBSSQLiteInstrumentation.delete(db, "bookMark", where, null);
        }
        if (i > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 阅读标题重命名
     *
     * @param oldTitle 原书签标题
     * @param newTitle 新书签标题
     */
    public boolean updateBookmarkTitle(String ssid, String oldTitle, String newTitle) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        // insertTime is not touched, so the renamed bookmark keeps its place in the insertTime
        // order used by queryBookmarks. A null oldTitle would target the untitled style row
        // instead.
        values.put("updateTime", System.currentTimeMillis());
        return updateBookmark(ssid, oldTitle, values);
    }

    /**
     * 获取所有阅读书签
     */
    public Cursor queryBookmarks(String ssid) {
        String[] strarry = {"ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            // ORDER BY is carried inside the selection string after the title test; this works
            // because the groupBy, having, orderBy and limit arguments are all null, so nothing
            // follows the WHERE text.
            cursor = db.query(true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title NOT NULL ORDER BY insertTime ASC", null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title NOT NULL ORDER BY insertTime ASC", null, null, null, null, null);
        }
        if (cursor != null) {
            // With no matching rows the cursor is left after the last row instead of being null.
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * 根据书签标题查找书签,如果bmTitle为空,则查找自动添加的书签
     *
     * @param bmTitle 书签标题,可以为null
     * @return 书签的游标,如为空,则isAfterLast=true
     */
    public Cursor queryBookmark(String ssid, String bmTitle) throws SQLException {
        String[] strarry = {"ssid", "title", "pageType", "pageNo", "readRecord", "remark", "insertTime", "updateTime"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        Cursor cursor = null;
        // A non-null title selects that titled bookmark. null switches to IS NULL, because = never
        // matches NULL in SQL.
        if (bmTitle != null) {
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null, null, null, null, null);
            }
            Log.d("get bookmark", "title is null");
        } else {
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                        "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
            }
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * 根据书签标题更新书签内容,如果bmTitle为空,则更新自动添加的书签
     *
     * @param bmTitle 书签标题,可以为null
     * @return 是否有记录被更新
     */
    public boolean updateBookmark(String ssid, String bmTitle, ContentValues values) {
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        int i = 0;
        // Both branches apply values to every matching row; the result is true when at least one
        // row changed.
        if (bmTitle != null) {
            if (!(db instanceof SQLiteDatabase)) {
                i = db.update("bookMark", values,
                        "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null);
            } else {
                i = NBSSQLiteInstrumentation.update(db, "bookMark", values,
                        "ssid=" + quote(ssid) + " AND title=" + quote(bmTitle), null);
            }
            if (i > 0) {
                return true;
            }
        } else {
            if (!(db instanceof SQLiteDatabase)) {
                i = db.update("bookMark", values,
                        "ssid=" + quote(ssid) + " AND title IS NULL", null);
            } else {
                i = NBSSQLiteInstrumentation.update(db, "bookMark", values,
                        "ssid=" + quote(ssid) + " AND title IS NULL", null);
            }
            if (i > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取前次阅读样式
     */
    public Map<String, Object> getBookmarkStyle(String ssid) {
        String[] strarry = {"ssid", "title", "pageType", "pageNo", "remark", "fontType", "fontNo", "readRecord"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
        }

        Map<String, Object> style = new HashMap<>();
        // Columns 2 and 3 are read by position and correspond to pageType and pageNo in strarry;
        // the rest are read by name. fontType is returned as fontName and fontNo as fontSize.
        // Without an untitled row the map is empty, not null, and if there are several, the first
        // row returned is used.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            style.put("pageType", cursor.getInt(2));
            style.put("pageNo", cursor.getInt(3));
            style.put("fontName", cursor.getString(cursor.getColumnIndex("fontType")));
            style.put("fontSize", cursor.getInt(cursor.getColumnIndex("fontNo")));
            style.put("readRecord", cursor.getString(cursor.getColumnIndex("readRecord")));
        }
        cursor.close();
        return style;
    }

    /**
     * 检查前次阅读样式是否存在
     *
     * @return 布尔值
     */
    public boolean hasUntitledBookmark(String ssid) {
        String[] strarry = {"ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, true, "bookMark", strarry,
                    "ssid=" + quote(ssid) + " AND title IS NULL", null, null, null, null, null);
        }
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * 保存前次阅读样式
     */
    public boolean saveBookmarkStyle(String ssid, int pageType, int pageNo, int fontNo,
                                     String fontName, String readRecord) {
        ContentValues values = new ContentValues();
        values.put("ssid", ssid);
        values.put("pageType", pageType);
        values.put("pageNo", pageNo);
        values.put("remark", "");

        // No insertTime is put, so updating an existing style row keeps its original insert time.
        values.put("updateTime", System.currentTimeMillis());

        values.put("fontNo", fontNo);
        values.put("fontType", fontName);
        values.put("readRecord", readRecord);

        // Update-or-insert: the values built above are used only on the update path, while the
        // insert path rebuilds the row in insertBookmark with both timestamps. For example, the
        // first save for a book inserts, and later saves update that row.
        if (hasUntitledBookmark(ssid)) {
            return updateBookmark(ssid, null, values);
        } else return insertBookmark(ssid, null, pageType, pageNo, "", fontNo, fontName, readRecord) > 0;
    }

    /**
     * 获得默认字体
     *
     * @return 默认字体的标题和名称
     */
    public Map<String, Object> getDefaultFont() {
        String[] strarry = {"fontTitle", "fontName"};
        SQLiteDatabase db = DatabaseHolder.getDatabase();
        Cursor cursor = null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(true, "bookFont", strarry,
                    "fontDefault = 1", null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, true, "bookFont", strarry,
                    "fontDefault = 1", null, null, null, null, null);
        }

        Map<String, Object> result = new HashMap<>();
        // Without a row flagged fontDefault = 1 the map is empty; with several, the first row
        // returned wins. Index 0 is fontTitle and index 1 is fontName, following strarry.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result.put("title", cursor.getString(0));
            result.put("name", cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    /**
     * 加入新的书籍字体
     *
     * @param fontTitle
     * @param fontName
     * @return 添加成功则返回 0, 如果字体名称为空则返回 -1, 发生其它错误则返回 -2
     */
    public int addFont(String fontTitle, String fontName) {
        int result = -1;
        // fontName must be non-null. An empty name returns -1 without touching the database, and
        // an empty fontTitle falls back to the font name.
        if (!fontName.equals("")) {
            if (fontTitle.equals(""))
                fontTitle = fontName;
            SQLiteDatabase db = DatabaseHolder.getDatabase();

            String sql = "INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime) " +
                    "VALUES (" + quote(fontTitle) + ", " + quote(fontName) + ", "
                    + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ");";
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(sql);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, sql);
                }
                result = 0;
            } catch (Exception e) {
                // Any exception from execSQL, whatever its cause, is reported as -2.
                result = -2;
            }
        }
        return result;
    }

    private static void insertDefaultFont(SQLiteDatabase db) {
        // Writes one row with fontDefault 1, the flag that getDefaultFont selects on.
        String sql = "INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) " +
                "VALUES ('黑体', 'simhei.ttf', 1, "
                + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ");";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    private static void resetFontNo(SQLiteDatabase db) {
        int index = 4;
        // There is no WHERE clause, so fontNo becomes 4 on every bookMark row of every book,
        // titled and untitled alike.
        String sql = "UPDATE bookMark SET fontNo=" + index;
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    public Cursor queryComments(String ssid) {
        Cursor cursor = null;
        // Exceptions are logged and swallowed, so the result may be null; callers must check for
        // it and close a non-null cursor. ORDER BY timer rides inside the selection string, the
        // same way it does in queryBookmarks.
        try {
            String[] strarry = {"ssid", "title", "timer", "publisher"};
            SQLiteDatabase db = DatabaseHolder.getDatabase();
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query(true, "commentTable", strarry,
                        "ssid=" + quote(ssid) + " AND title NOT NULL ORDER BY timer ASC", null, null, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, true, "commentTable", strarry,
                        "ssid=" + quote(ssid) + " AND title NOT NULL ORDER BY timer ASC", null, null, null, null, null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return cursor;
    }

}
