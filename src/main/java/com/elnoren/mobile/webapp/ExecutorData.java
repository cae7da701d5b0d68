/*
 * Bundles the arguments for one command so they can be passed as a single Parcelable: an int code,
 * scan settings, a device address, goals, personal info, day selections, download details and
 * settings objects from the imported library. Callers fill it through setters. writeToParcel then
 * writes every field except the alarm id enum, and the Parcel constructor, reached through
 * CREATOR, restores them in the same order. The nested DownloadDate class follows the same
 * write-then-read pattern for a url and a name.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;

import java.util.ArrayList;
import java.util.List;

public class ExecutorData implements Parcelable {
    /**
     * Starts at 65535 until setCmd assigns a code.
     */
    private int cmd = 65535;// 指令
    private int scanTime;
    private String address;// 扫描设备地址
    private int sportGloas;// 运动目标
    private LDPersonalInfo ldPersonalInfo;// 个人信息
    private int day;
    /**
     * Starts as an empty list. After a round trip it holds whatever createStringArrayList returns,
     * so a list that was null when written stays null.
     */
    private ArrayList<String> days = new ArrayList<>();
    private String bindNameTag;
    private DownloadDate downloadDate;
    private LDDisplayOptionSwitch displayOptionSwitch;// 显示设置
    private LDReminderSwitch ldReminderSwitch; // 事件提醒开关
    private LDAlarmClockRecord ldAlarmClockRecord;//取值闹钟数据
    // not written to or read from the parcel
    private LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum;

    /**
     * This field is skipped when parcelling, so on a copy rebuilt from a Parcel this returns null
     * until it is set again.
     */
    public LDAlarmClockRecord.LDAlarmIdEnum getLdAlarmIdEnum() {
        return ldAlarmIdEnum;
    }

    public void setLdAlarmIdEnum(LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum) {
        this.ldAlarmIdEnum = ldAlarmIdEnum;
    }

    public LDAlarmClockRecord getLdAlarmClockRecord() {
        return ldAlarmClockRecord;
    }

    public void setLdAlarmClockRecord(LDAlarmClockRecord ldAlarmClockRecord) {
        this.ldAlarmClockRecord = ldAlarmClockRecord;
    }

    public LDReminderSwitch getLdReminderSwitch() {
        return ldReminderSwitch;
    }

    public void setLdReminderSwitch(LDReminderSwitch ldReminderSwitch) {
        this.ldReminderSwitch = ldReminderSwitch;
    }

    public LDDisplayOptionSwitch getDisplayOptionSwitch() {
        return displayOptionSwitch;
    }

    public void setDisplayOptionSwitch(LDDisplayOptionSwitch displayOptionSwitch) {
        this.displayOptionSwitch = displayOptionSwitch;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this object.
     */
    public List<String> getDays() {
        return days;
    }

    /**
     * Replaces the list reference. From then on this object shares the caller's list.
     */
    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public DownloadDate getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(DownloadDate downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getBindNameTag() {
        return bindNameTag;
    }

    public void setBindNameTag(String bindNameTag) {
        this.bindNameTag = bindNameTag;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public LDPersonalInfo getLdPersonalInfo() {
        return ldPersonalInfo;
    }

    public void setLdPersonalInfo(LDPersonalInfo ldPersonalInfo) {
        this.ldPersonalInfo = ldPersonalInfo;
    }

    public int getSportGloas() {
        return sportGloas;
    }

    public void setSportGloas(int sportGloas) {
        this.sportGloas = sportGloas;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getScanTime() {
        return scanTime;
    }

    public void setScanTime(int scanTime) {
        this.scanTime = scanTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ExecutorData() {
    }

    /**
     * Reads twelve values in exactly the order writeToParcel writes them. The Parcel has no field
     * tags, so moving or adding a field on one side only makes every later read take the wrong
     * bytes.
     */
    protected ExecutorData(Parcel in) {
        cmd = in.readInt();
        scanTime = in.readInt();
        address = in.readString();
        sportGloas = in.readInt();
        // Each nested object is read with its own class's loader so that its CREATOR can be found.
        // A null written earlier reads back as null.
        ldPersonalInfo = in.readParcelable(LDPersonalInfo.class.getClassLoader());
        day = in.readInt();
        days = in.createStringArrayList();
        bindNameTag = in.readString();
        downloadDate = in.readParcelable(DownloadDate.class.getClassLoader());
        displayOptionSwitch = in.readParcelable(LDDisplayOptionSwitch.class.getClassLoader());
        ldReminderSwitch = in.readParcelable(LDReminderSwitch.class.getClassLoader());
        ldAlarmClockRecord = in.readParcelable(LDAlarmClockRecord.class.getClassLoader());
    }

    public static final Creator<ExecutorData> CREATOR = new Creator<ExecutorData>() {
        @Override
        public ExecutorData createFromParcel(Parcel in) {
            return new ExecutorData(in);
        }

        @Override
        public ExecutorData[] newArray(int size) {
            return new ExecutorData[size];
        }
    };

    /**
     * Zero means no file descriptors are held in the written data.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cmd);
        parcel.writeInt(scanTime);
        parcel.writeString(address);
        parcel.writeInt(sportGloas);
        // Passes the caller's flags on, so nested objects are written with the same write context.
        parcel.writeParcelable(ldPersonalInfo, i);
        parcel.writeInt(day);
        parcel.writeStringList(days);
        parcel.writeString(bindNameTag);
        parcel.writeParcelable(downloadDate, i);
        parcel.writeParcelable(displayOptionSwitch, i);
        parcel.writeParcelable(ldReminderSwitch, i);
        parcel.writeParcelable(ldAlarmClockRecord, i);
    }

    /**
     * Package-private holder of a url and a name. writeParcelable records its class name, and
     * readParcelable uses that name to find this CREATOR.
     */
    static class DownloadDate implements Parcelable {
        public String url;
        public String name;

        /**
         * Reads url before name, matching the order in writeToParcel.
         */
        protected DownloadDate(Parcel in) {
            url = in.readString();
            name = in.readString();
        }

        public DownloadDate() {
        }

        public static final Creator<DownloadDate> CREATOR = new Creator<DownloadDate>() {
            @Override
            public DownloadDate createFromParcel(Parcel in) {
                return new DownloadDate(in);
            }

            @Override
            public DownloadDate[] newArray(int size) {
                return new DownloadDate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(url);
            parcel.writeString(name);
        }
    }
}
