/*
 * Stores one punch reminder per row of the Room table punch_remind, and is Parcelable so a
 * reminder can travel inside an Intent or Bundle. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them. RemindAlarmScheduler takes the hour and minute from
 * remindTime, branches on looperType and repeat, and writes the computed next trigger back into
 * happenTime.
 */
package com.elnoren.mobile.wifi.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.wifi.location.WifiPunchUtil;

@Entity(tableName = "punch_remind")
public class RemindInfo implements Parcelable{

    /**
     * Kept in the database only as an ordinal in looperType, so reordering these constants changes
     * what stored rows mean.
     */
    public enum Looper {
        EVERY_DAY, //每天重复
        EVERY_WORKING_DAY, //工作日重复
        WEEK_DAY //每周重复
    }


    /**
     * Room fills this on insert while it is still 0. The scheduler casts it to int and uses it as
     * a PendingIntent request code.
     */
    @PrimaryKey(autoGenerate = true)
    private long remindId;//主键id

    private String puid;//用户的puid

    /**
     * Only its hour and minute drive scheduling. While it is still in the future, scheduleRemind
     * returns null without scheduling anything.
     */
    private long remindTime;//最近一次解析的闹铃时间

    /**
     * 0 means no trigger has been computed yet, and scheduleRemind then falls back to remindTime.
     * Otherwise it holds the next alarm time chosen by scheduleRemind.
     */
    private long happenTime;//提醒的预期发生时间

    private int operation; //1:响铃 2:启动微应用

    private int remindType; //1:签到响铃 2:签退响铃

    private String title;

    private String content;

    private int read;

    private int priority;

    /**
     * Parsed by the scheduler as comma-separated day indexes (1 = Monday … 7 = Sunday, e.g.
     * "1,3,5") or as a single index. Each part must be an integer or Integer.parseInt throws.
     */
    private String repeat;

    private int open = 1;//1:开启 0:未开启

    /**
     * Defaults to ordinal 1. The scheduler only tests for EVERY_DAY (0), so every other value
     * takes the weekday-list path.
     */
    private int looperType = Looper.EVERY_WORKING_DAY.ordinal();//0 :EVERY_DAY,1 : EVERY_WORKING_DAY 2:WEEK_DAY

    public RemindInfo(){
    }

    /**
     * Must read the same fields in the same order as writeToParcel. A new field has to be added to
     * both, or every later value shifts.
     */
    protected RemindInfo(Parcel in) {
        remindId = in.readLong();
        puid = in.readString();
        remindTime = in.readLong();
        happenTime = in.readLong();
        operation = in.readInt();
        remindType = in.readInt();
        title = in.readString();
        content = in.readString();
        read = in.readInt();
        priority = in.readInt();
        repeat = in.readString();
        open = in.readInt();
        looperType = in.readInt();
    }


    public static final Creator<RemindInfo> CREATOR = new Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel in) {
            return new RemindInfo(in);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(remindId);
        dest.writeString(puid);
        dest.writeLong(remindTime);
        dest.writeLong(happenTime);
        dest.writeInt(operation);
        dest.writeInt(remindType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(read);
        dest.writeInt(priority);
        dest.writeString(repeat);
        dest.writeInt(open);
        dest.writeInt(looperType);
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getLooperType() {
        return looperType;
    }

    public void setLooperType(int looperType) {
        this.looperType = looperType;
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    @Override
    public String toString() {
        // Debug text that shows both timestamps formatted by WifiPunchUtil, plus the raw repeat
        // string.
        return "remindId= " + remindId + "\n" +
                " remindTime= " + WifiPunchUtil.formatDateTime(remindTime) +
                " \n happenTime= " + WifiPunchUtil.formatDateTime(happenTime) +
                "\n" + "repeat= " + repeat;
    }
}
