/*
 * Stores chapter download records in the table tb_cc_chapter and reads them back as
 * RkChapterEntity objects. The row mapper and toContentValues use the same column names in both
 * directions. One shared instance is built from the application context, and its constructor
 * registers the table. A row is identified by puid, id and course_id together. saveChapter uses
 * that key to decide between update and insert, while queries take a raw where clause and return a
 * list that is empty on failure.
 */
package com.elnoren.mobile.rklive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.DbTableManager;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RkChapterDao extends BaseDao {
    /**
     * Turns the current cursor row into an entity, reading each column by name. Its column set
     * must match the keys written by toContentValues, or a saved field will not come back.
     */
    public static final RowMapper<RkChapterEntity> chapterMapper = new AbstractRowMapper<RkChapterEntity>() {
        // total_size is the only column read as a long. is_start_download is read as an int, like
        // the other status columns.
        public RkChapterEntity mapEntity(Cursor cursor) throws SQLiteException {
            RkChapterEntity chapterEntity = new RkChapterEntity();
            chapterEntity.setId(getInt(cursor, "id"));
            chapterEntity.setCourseId(getInt(cursor, "course_id"));
            chapterEntity.setLiveId(getString(cursor, "live_id"));
            chapterEntity.setRecordId(getString(cursor, "record_id"));
            chapterEntity.setRoomId(getString(cursor, "room_id"));
            chapterEntity.setTeacher(getString(cursor, "teacher"));
            chapterEntity.setClassify(getString(cursor, "classify"));
            chapterEntity.setTimeStamp(getString(cursor, "time_stamp"));
            chapterEntity.setChapterName(getString(cursor, "chapter_name"));
            chapterEntity.setDownloadStatus(getInt(cursor, "download_status"));
            chapterEntity.setChapterIndex(getInt(cursor, "chapter_index"));
            chapterEntity.setCurrentSize(getInt(cursor, "current_size"));
            chapterEntity.setTotalSize(getLong(cursor, "total_size"));
            chapterEntity.setFilePath(getString(cursor, "file_path"));
            chapterEntity.setCourseName(getString(cursor, "course_name"));
            chapterEntity.setShare(getString(cursor, "share"));
            chapterEntity.setExpiryTime(getString(cursor, "expiry_time"));
            chapterEntity.setStartDownload(getInt(cursor, "is_start_download"));
            chapterEntity.setDownloadUrl(getString(cursor, "download_url"));
            chapterEntity.setPuid(getString(cursor, "puid"));
            chapterEntity.setSubRoomId(getString(cursor, "sub_room_id"));
            chapterEntity.setUnzipStatus(getInt(cursor, "unzip_status"));
            return chapterEntity;
        }

        // queryChaptersOrdered calls this once per row, after moveToNext has positioned the
        // cursor.
        @Override
        public RkChapterEntity mapRow(Cursor cursor) throws SQLiteException {
            return mapEntity(cursor);
        }
    };
    /**
     * Created on the first getInstance call and then held in a static field for the life of the
     * process.
     */
    private static RkChapterDao instance;

    public static RkChapterDao getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's context, so the static
            // instance does not hold on to an Activity.
            instance = new RkChapterDao(context.getApplicationContext());
        }
        return instance;
    }

    private RkChapterDao(Context context) {
        super(context);
        // Runs once, when the single instance is built, and passes ChapterTable to the table
        // manager under the same name that every query here uses.
        DbTableManager.register(dbHelper.getWritableDatabase(),
                new ChapterTable(), "tb_cc_chapter");
    }

    /**
     * Builds the write payload with one key per mapped column. The entity's own id is included, so
     * both insert and update write it.
     */
    private ContentValues toContentValues(RkChapterEntity chapterEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", chapterEntity.getId());
        contentValues.put("course_id", chapterEntity.getCourseId());
        contentValues.put("live_id", chapterEntity.getLiveId());
        contentValues.put("record_id", chapterEntity.getRecordId());
        contentValues.put("room_id", chapterEntity.getRoomId());
        contentValues.put("teacher", chapterEntity.getTeacher());
        contentValues.put("classify", chapterEntity.getClassify());
        contentValues.put("time_stamp", chapterEntity.getTimeStamp());
        contentValues.put("chapter_name", chapterEntity.getChapterName());
        contentValues.put("download_status", chapterEntity.getDownloadStatus());
        contentValues.put("chapter_index", chapterEntity.getChapterIndex());
        contentValues.put("current_size", chapterEntity.getCurrentSize());
        contentValues.put("total_size",chapterEntity.getTotalSize());
        contentValues.put("file_path",chapterEntity.getFilePath());
        contentValues.put("course_name",chapterEntity.getCourseName());
        contentValues.put("share",chapterEntity.getShare());
        contentValues.put("expiry_time",chapterEntity.getExpiryTime());
        contentValues.put("is_start_download",chapterEntity.isStartDownload());
        contentValues.put("download_url",chapterEntity.getDownloadUrl());
        contentValues.put("puid",chapterEntity.getPuid());
        contentValues.put("sub_room_id",chapterEntity.getSubRoomId());
        contentValues.put("unzip_status",chapterEntity.getUnzipStatus());
        return contentValues;
    }

    /**
     * 保存章节
     */
    public long saveChapter(RkChapterEntity chapterEntity) {
        // The ints become strings by concatenation (course 42 gives "42") because selection args
        // are strings. Note that chapterExists takes courseId before chapterId.
        boolean exist = chapterExists(chapterEntity.getPuid(), chapterEntity.getCourseId() + "", chapterEntity.getId() + "");
        if (exist) {
            // Both branches return a long, but it means different things: the wrapped update
            // result on this path and the wrapped insert result on the other.
            return updateChapter(chapterEntity);
        } else {
            return insertChapter(chapterEntity);
        }
    }

    /**
     * 验证数据是否存在
     */
    public boolean chapterExists(String puid, String courseId, String chapterId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This query sits outside the try, so an exception thrown by the query itself propagates
        // to the caller. Only failures while counting are logged, and those yield false.
        Cursor cursor = NBSSQLiteInstrumentation.query(db, "tb_cc_chapter", null,
                "puid=? and id=? and course_id=?",
                new String[]{puid, chapterId, courseId}, null, null, null);
        try {
            // Returns true as soon as at least one row matches all three key parts. The cursor is
            // closed in finally on every path.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            Log.e(RkConstants.TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新章节
     */
    private long updateChapter(RkChapterEntity chapterEntity) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = toContentValues(chapterEntity);
        String where = "puid=? and id=? and course_id=?";
        // The args follow the placeholder order (puid, id, course_id), not the order of the
        // entity's fields.
        String[] args = new String[]{chapterEntity.getPuid(),chapterEntity.getId()+"",chapterEntity.getCourseId()+""};
        return NBSSQLiteInstrumentation.update(db, "tb_cc_chapter", contentValues, where, args);
    }

    /**
     * 插入新章节
     */
    public long insertChapter(RkChapterEntity chapterEntity) {
        // Called directly, this skips the existence check that saveChapter performs.
        ContentValues contentValues = toContentValues(chapterEntity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return NBSSQLiteInstrumentation.insert(db, "tb_cc_chapter", null, contentValues);
    }

    /**
     * 删除章节数据
     */
    public long deleteChapter(String puid,String courseId, String chapterId ) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "puid=? and id=? and course_id=?";
        // The method parameters come as (puid, courseId, chapterId), but the args are reordered to
        // match the where clause.
        String[] args = new String[]{puid,chapterId,courseId};
        return NBSSQLiteInstrumentation.delete(db,"tb_cc_chapter",where,args);
    }

    /**
     * 按条件查询章节
     */
    public List<RkChapterEntity> queryChapters(String where) {
        // The where clause is raw SQL with no bind args, so callers must embed any values in it
        // themselves.
        return queryChaptersOrdered(where, null);
    }

    /**
     * A null order leaves row order to SQLite. The result is empty when the database is not open,
     * when nothing matches, or when the query throws. If mapping fails partway, the rows mapped
     * before the failure stay in the list.
     */
    public List<RkChapterEntity> queryChaptersOrdered(String where, String order) {
        List<RkChapterEntity> chapterEntityList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        if (!sqLiteDatabase.isOpen()) {
            return chapterEntityList;
        }
        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.query(sqLiteDatabase, "tb_cc_chapter", null, where, null, null, null, order);
            // The cursor starts before the first row, so moveToNext visits every row, starting
            // with the first.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    RkChapterEntity chapterEntity = chapterMapper.mapRow(cursor);
                    chapterEntityList.add(chapterEntity);
                }
            }
        } catch (Exception e) {
            Log.e(RkConstants.TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        return chapterEntityList;
    }
}
