/*
 * Declares the Room database holding reminder rows and their clock configuration, version 1 with
 * no exported schema, and hands out one shared instance. Room.databaseBuilder instantiates the
 * concrete WiFiDataBase_Impl subclass, which supplies both DAOs.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.elnoren.mobile.wifi.bean.RemindConfig;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.dao.RemindConfigDao;
import com.elnoren.mobile.wifi.dao.RemindInfoDao;

@Database(entities = {RemindInfo.class, RemindConfig.class}, exportSchema = false, version = 1)
public abstract class WiFiDataBase extends RoomDatabase {

    public static final String DB_NAME = "wifi_remind.db";
    private static volatile WiFiDataBase INSTANCE;

    // Double-checked locking on the volatile field makes concurrent first calls build only one
    // database; the application context is stored so no Activity is retained.
    public static WiFiDataBase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (WiFiDataBase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract RemindInfoDao remindDao();

    public abstract RemindConfigDao configDao();

    private static WiFiDataBase buildDatabase(Context context) {
        // allowMainThreadQueries lets DAO queries run on the main thread; without it Room throws
        // when a query is made there.
        return Room.databaseBuilder(
                context,
                WiFiDataBase.class,
                DB_NAME)
                .allowMainThreadQueries()
                .build();
    }
}
