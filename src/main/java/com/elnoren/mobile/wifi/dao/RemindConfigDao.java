/*
 * Room DAO for the punch_remind_config table. In this table each row links one reminder id
 * (bindRemindId) to seven clock ids. Lookups accept any of those eight ids. queryRemindInfo joins
 * to punch_remind to return the linked reminder for one puid.
 */
package com.elnoren.mobile.wifi.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;

@Dao
public interface RemindConfigDao {

    @Insert
    long insertConfig(RemindConfig config);

    @Update
    int updateConfig(RemindConfig config);

    @Query("delete from punch_remind_config where bindRemindId = :id")
    int deleteConfigByBindId(long id);

    /**
     * Matches a row when the id appears in any of the eight id columns. Room returns the first
     * matching row, or null when none match.
     */
    @Query("select * from punch_remind_config where bindRemindId = :id or clockId1 = :id or clockId2 = :id or clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id")
    RemindConfig queryConfig(long id);

    /**
     * LEFT JOIN on bindRemindId = remindId, filtered by puid. An id that matches only a clock
     * column still resolves to the row's bound reminder.
     */
    @Query("SELECT remindId,puid,title,content,read,repeat,priority,open,operation,looperType,happenTime,remindTime,remindType from punch_remind_config LEFT JOIN punch_remind ON punch_remind.remindId = punch_remind_config.bindRemindId where puid = :puid and (bindRemindId = :id or clockId1 = :id or clockId2 = :id or clockId3 = :id or clockId4 = :id or clockId5 = :id or clockId6 = :id or clockId7 = :id)")
    RemindInfo queryRemindInfo(long id, String puid);

}
