/*
 * Singleton DAO over CourseTable, built on the application context; its constructor registers the
 * table with DbTableManager on the writable database before any query runs. save does an
 * update-or-insert keyed by puid and id, using exists to choose the branch. queryCourses reads
 * every row of one puid back into RkCourseInfoEntity objects. Every SQLite call goes through
 * NBSSQLiteInstrumentation with the database as its first argument.
 */
package com.elnoren.mobile.rklive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.elnoren.core.db.DbTableManager;
import com.elnoren.mobile.dao.BaseDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * Data access for the courses of downloaded chapters in tb_cc_course (CourseTable). A row is
 * identified by puid and id together.
 */
@NBSInstrumented
public class RkCourseDao extends BaseDao {

    /**
     * Created lazily in getInstance, which is synchronized, so two threads cannot build two
     * instances.
     */
    private static RkCourseDao instance;

    public static synchronized RkCourseDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton holds no reference to the
            // activity that first asked for it.
            instance = new RkCourseDao(context.getApplicationContext());
        }
        return instance;
    }

    private RkCourseDao(Context context) {
        super(context);
        // This runs once per process, when the singleton is built, and it opens the writable
        // database to do so.
        DbTableManager.register(dbHelper.getWritableDatabase(), new CourseTable(), CourseTable.TABLE_NAME);
    }

    /**
     * Every column is mapped, puid and id included, so an update rewrites the whole row and sets
     * the keys to the same values it matched on.
     */
    private ContentValues toContentValues(RkCourseInfoEntity course) {
        ContentValues values = new ContentValues();
        values.put(CourseTable.COLUMN_ID, course.getId());
        values.put(CourseTable.COLUMN_CLASSIFY, course.getClassify());
        values.put(CourseTable.COLUMN_COURSE_NAME, course.getCourseName());
        values.put(CourseTable.COLUMN_COVER_IMG, course.getCoverImg());
        values.put(CourseTable.COLUMN_EXPIRY_TIME, course.getExpiryTime());
        values.put(CourseTable.COLUMN_CHAPTER_COUNT, course.getChapterCount());
        values.put(CourseTable.COLUMN_TIME_STAMP, course.getTimeStamp());
        values.put(CourseTable.COLUMN_SHARE, course.getShare());
        values.put(CourseTable.COLUMN_PUID, course.getPuid());
        return values;
    }

    /**
     * Updates the account's row of the course, or inserts it when there is none.
     */
    public long save(RkCourseInfoEntity course) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both keys are bound as strings; the int id becomes text through + "", so id 42 is bound
        // as "42".
        String where = CourseTable.COLUMN_PUID + "=? and " + CourseTable.COLUMN_ID + "=?";
        String[] args = new String[]{course.getPuid(), course.getId() + ""};
        // The update branch returns the number of rows changed, while the insert branch returns
        // the new row id, or -1 when the insert fails. The long therefore means different things
        // depending on the branch taken.
        if (exists(db, where, args)) {
            return NBSSQLiteInstrumentation.update(db, CourseTable.TABLE_NAME, toContentValues(course), where, args);
        }
        return NBSSQLiteInstrumentation.insert(db, CourseTable.TABLE_NAME, null, toContentValues(course));
    }

    /**
     * The account's courses (those whose chapters were handed to the download service).
     */
    public List<RkCourseInfoEntity> queryCourses(String puid) {
        List<RkCourseInfoEntity> courses = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.query(dbHelper.getReadableDatabase(), CourseTable.TABLE_NAME, null,
                    CourseTable.COLUMN_PUID + "=?", new String[]{puid}, null, null, null);
            // A null cursor skips the loop and the method returns the empty list.
            while (cursor != null && cursor.moveToNext()) {
                RkCourseInfoEntity course = new RkCourseInfoEntity();
                // Columns are looked up by name on each row. A column missing from the table gives
                // index -1, which makes the getter throw; the catch below then returns the rows
                // read so far.
                course.setId(cursor.getInt(cursor.getColumnIndex(CourseTable.COLUMN_ID)));
                course.setClassify(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_CLASSIFY)));
                course.setCourseName(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_COURSE_NAME)));
                course.setCoverImg(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_COVER_IMG)));
                course.setExpiryTime(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_EXPIRY_TIME)));
                course.setChapterCount(cursor.getInt(cursor.getColumnIndex(CourseTable.COLUMN_CHAPTER_COUNT)));
                course.setTimeStamp(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_TIME_STAMP)));
                course.setShare(cursor.getString(cursor.getColumnIndex(CourseTable.COLUMN_SHARE)));
                // puid comes from the argument, not the row; the query already filtered on it.
                course.setPuid(puid);
                courses.add(course);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers get a partial or empty list instead of
            // an exception.
            Log.e(RkConstants.TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return courses;
    }

    private boolean exists(SQLiteDatabase db, String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.query(db, CourseTable.TABLE_NAME, null, where, args, null, null, null);
            // Any matching row counts as existing; all columns are fetched only to be counted.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Log.e(RkConstants.TAG, Log.getStackTraceString(e));
            // A failed check returns false, so save falls back to an insert.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
