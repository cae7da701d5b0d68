/*
 * Room DAO for the punch_remind table. Every query and delete is scoped by puid, so the same
 * remindId can exist for different puid values. Rows are written through a replacing insert or an
 * update.
 */
package com.elnoren.mobile.wifi.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.wifi.bean.RemindInfo;

import java.util.List;

@Dao
public interface RemindInfoDao {
    /**
     * REPLACE deletes any conflicting row and inserts this one, then returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRemind(RemindInfo remindInfo);

    /**
     * Needs both id and puid to match. Returns null when no such row exists.
     */
    @Query("select * from punch_remind where remindId = :id and puid = :puid")
    RemindInfo queryRemind(long id, String puid);

    @Query("select * from punch_remind where puid = :puid")
    List<RemindInfo> queryRemindsByPuid(String puid);

    /**
     * Returns the number of deleted rows, which is 0 when id and puid match nothing.
     */
    @Query("delete from punch_remind where remindId = :id and puid = :puid")
    int deleteRemind(long id, String puid);

    /**
     * Matches the row by the entity's primary key and returns how many rows were changed.
     */
    @Update
    int updateRemind(RemindInfo remindInfo);

}
