/*
 * Names the meeting member table and its columns, and holds the SQL that creates or drops it.
 */
package com.calvodor.multiVoice.db;

/**
 * 多媒体会议数据库表管理
 */

public interface MeetingUserSchema {

    String TABLE_NAME = "mutlimeeting_users"; // 多媒体会议与会成员列表表

    /**
     * The create statement makes this a NOCASE primary key, so accounts that differ only in letter
     * case count as the same member.
     */
    String COL_ACCOUNT = "account"; // 与会人账号

    /**
     * The create statement gives audio state, role and video state a default of 2 for any row
     * inserted without them.
     */
    String COL_AUDIO_STATE = "audio_state"; // member音频状态
    String COL_ROLE = "role"; // member角色
    String COL_VIDEO_STATE = "video_state"; // member视频状态

    // 扩展字段
    String COL_EXTRA_2 = "excol_2"; // 预留字段2，扩展预留
    String COL_EXTRA_3 = "excol_3"; // 预留字段3，扩展预留
    String COL_EXTRA_4 = "excol_4"; // 预留字段4，扩展预留
    String COL_EXTRA_5 = "excol_5"; // 预留字段5，扩展预留

    // 删除表
    String DROP_TABLE_SQL = String.format("DROP TABLE IF EXISTS %s;", TABLE_NAME);

    // 创建表
    String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + COL_ACCOUNT + " TEXT COLLATE NOCASE PRIMARY KEY,"
            + COL_AUDIO_STATE + " INTEGER DEFAULT 2,"
            + COL_ROLE + " INTEGER DEFAULT 2,"
            + COL_VIDEO_STATE + " INTEGER DEFAULT 2,"
            + COL_EXTRA_2 + " TEXT," + COL_EXTRA_3 + " TEXT," + COL_EXTRA_4 + " TEXT,"
            + COL_EXTRA_5 + " TEXT);";

}
