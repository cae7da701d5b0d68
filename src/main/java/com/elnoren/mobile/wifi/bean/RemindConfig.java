/*
 * Stores, as a Room entity in punch_remind_config, seven clock ids that belong to one reminder,
 * and can also be passed between components as a Parcelable. Each row points at a RemindInfo row
 * through bindRemindId. The unique index allows at most one config per reminder, and the CASCADE
 * foreign key deletes the config when its reminder row is deleted. The Parcel constructor reads
 * the nine longs in the order writeToParcel writes them.
 */
package com.elnoren.mobile.wifi.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A config whose bindRemindId matches no remindId breaks the foreign key rule. A second config for
 * the same reminder breaks the unique index. This class does not handle either case.
 */
@Entity(tableName = "punch_remind_config",
        indices = {
                @Index(value = "bindRemindId", unique = true),
        },
        foreignKeys = {
                @ForeignKey(entity = RemindInfo.class,
                        parentColumns = "remindId",
                        childColumns = "bindRemindId",
                        onDelete = ForeignKey.CASCADE),
        })
public class RemindConfig implements Parcelable {

    /**
     * 提醒配置id
     */
    @PrimaryKey
    private long id;
    /**
     * 绑定提醒id
     */
    private long bindRemindId;
    /**
     * 一周七天对应的提醒时钟id
     */
    private long clockId1;
    // clockId2 to clockId7 continue the seven per-day ids begun by clockId1; the shown code ties
    // them to no weekday beyond their number.
    private long clockId2;
    private long clockId3;
    private long clockId4;
    private long clockId5;
    private long clockId6;
    private long clockId7;

    // Room can build rows through this constructor and the setters. id is a primary key without
    // autoGenerate, so the caller must assign a distinct id before inserting; otherwise it stays
    // 0.
    public RemindConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.bindRemindId);
        dest.writeLong(this.clockId1);
        dest.writeLong(this.clockId2);
        dest.writeLong(this.clockId3);
        dest.writeLong(this.clockId4);
        dest.writeLong(this.clockId5);
        dest.writeLong(this.clockId6);
        dest.writeLong(this.clockId7);
    }

    protected RemindConfig(Parcel in) {
        this.id = in.readLong();
        this.bindRemindId = in.readLong();
        this.clockId1 = in.readLong();
        this.clockId2 = in.readLong();
        this.clockId3 = in.readLong();
        this.clockId4 = in.readLong();
        this.clockId5 = in.readLong();
        this.clockId6 = in.readLong();
        this.clockId7 = in.readLong();
    }

    // Creator here is Parcelable.Creator, reached through the implemented interface without the
    // Parcelable prefix.
    public static final Creator<RemindConfig> CREATOR = new Creator<RemindConfig>() {
        @Override
        public RemindConfig createFromParcel(Parcel source) {
            return new RemindConfig(source);
        }

        @Override
        public RemindConfig[] newArray(int size) {
            return new RemindConfig[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getClockId2() {
        return clockId2;
    }

    public void setClockId2(long clockId2) {
        this.clockId2 = clockId2;
    }

    public long getClockId3() {
        return clockId3;
    }

    public void setClockId3(long clockId3) {
        this.clockId3 = clockId3;
    }

    public long getClockId4() {
        return clockId4;
    }

    public void setClockId4(long clockId4) {
        this.clockId4 = clockId4;
    }

    public long getClockId5() {
        return clockId5;
    }

    public void setClockId5(long clockId5) {
        this.clockId5 = clockId5;
    }

    public long getClockId6() {
        return clockId6;
    }

    public void setClockId6(long clockId6) {
        this.clockId6 = clockId6;
    }

    public long getBindRemindId() {
        return bindRemindId;
    }

    public void setBindRemindId(long bindRemindId) {
        this.bindRemindId = bindRemindId;
    }

    public long getClockId1() {
        return clockId1;
    }

    public void setClockId1(long clockId1) {
        this.clockId1 = clockId1;
    }

    public long getClockId7() {
        return clockId7;
    }

    public void setClockId7(long clockId7) {
        this.clockId7 = clockId7;
    }

    @Override
    public String toString() {
        return "clockId1= " + clockId1 + "\n " +
                "clockId2= " + clockId2 + "\n " +
                "clockId3= " + clockId3 + "\n " +
                "clockId4= " + clockId4 + "\n " +
                "clockId5= " + clockId5 + "\n " +
                "clockId6= " + clockId6 + "\n " +
                "clockId7= " + clockId7;
    }
}
