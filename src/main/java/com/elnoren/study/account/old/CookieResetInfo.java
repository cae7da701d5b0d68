/*
 * Carries eight values about cookie files: whether they exist, whether they were deleted, whether
 * they can be read or written, and a time and date. These values can be passed between Android
 * components as a Parcelable. The parcel constructor must read the fields in exactly the order
 * writeToParcel writes them, since a Parcel holds no field names. Any new field has to go in at
 * the same position in both methods.
 */
package com.elnoren.study.account.old;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cookies 重置信息
 * <p>
 */
public class CookieResetInfo implements Parcelable {

    private boolean cookiesExist;
    private boolean cookiesJournalExist;
    private boolean cookiesDeleted;
    private boolean cookiesJournalDeleted;
    private long time;
    private String date;
    private boolean cookiesCanWrite;
    private boolean cookiesCanRead;

    public CookieResetInfo() {
    }


    /**
     * Rebuilds an instance from a parcel. The read order must mirror writeToParcel: four flags,
     * then time, date, and two more flags.
     */
    protected CookieResetInfo(Parcel in) {
        // Each boolean travels as one byte. Any non-zero byte reads back as true.
        this.cookiesExist = in.readByte() != 0;
        this.cookiesJournalExist = in.readByte() != 0;
        this.cookiesDeleted = in.readByte() != 0;
        this.cookiesJournalDeleted = in.readByte() != 0;
        this.time = in.readLong();
        this.date = in.readString();
        this.cookiesCanWrite = in.readByte() != 0;
        this.cookiesCanRead = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as byte 1 for true or 0 for false, matching the non-zero check on
        // the read side.
        dest.writeByte((byte) (this.cookiesExist ? 1 : 0));
        dest.writeByte((byte) (this.cookiesJournalExist ? 1 : 0));
        dest.writeByte((byte) (this.cookiesDeleted ? 1 : 0));
        dest.writeByte((byte) (this.cookiesJournalDeleted ? 1 : 0));
        dest.writeLong(this.time);
        // Parcel.writeString accepts null, so a date that was never set reads back as null.
        dest.writeString(this.date);
        // These two flags come after the time and date, not with the other four. Moving them would
        // shift every value read after them.
        dest.writeByte((byte) (this.cookiesCanWrite ? 1 : 0));
        dest.writeByte((byte) (this.cookiesCanRead ? 1 : 0));
    }

    public boolean isCookiesExist() {
        return cookiesExist;
    }

    public void setCookiesExist(boolean cookiesExist) {
        this.cookiesExist = cookiesExist;
    }

    public boolean isCookiesJournalExist() {
        return cookiesJournalExist;
    }

    public void setCookiesJournalExist(boolean cookiesJournalExist) {
        this.cookiesJournalExist = cookiesJournalExist;
    }

    public boolean isCookiesDeleted() {
        return cookiesDeleted;
    }

    public void setCookiesDeleted(boolean cookiesDeleted) {
        this.cookiesDeleted = cookiesDeleted;
    }

    public boolean isCookiesJournalDeleted() {
        return cookiesJournalDeleted;
    }

    public void setCookiesJournalDeleted(boolean cookiesJournalDeleted) {
        this.cookiesJournalDeleted = cookiesJournalDeleted;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isCookiesCanWrite() {
        return cookiesCanWrite;
    }

    public void setCookiesCanWrite(boolean cookiesCanWrite) {
        this.cookiesCanWrite = cookiesCanWrite;
    }

    public boolean isCookiesCanRead() {
        return cookiesCanRead;
    }

    public void setCookiesCanRead(boolean cookiesCanRead) {
        this.cookiesCanRead = cookiesCanRead;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and to allocate typed arrays when
     * reading them from a Parcel.
     */
    public static final Creator<CookieResetInfo> CREATOR = new Creator<CookieResetInfo>() {
        @Override
        public CookieResetInfo createFromParcel(Parcel in) {
            return new CookieResetInfo(in);
        }

        @Override
        public CookieResetInfo[] newArray(int size) {
            return new CookieResetInfo[size];
        }
    };


}
