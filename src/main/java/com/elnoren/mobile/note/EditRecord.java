/*
 * Holds a record's id, creator puid, type and creation time as a Parcelable value. The parcel
 * layout is cid, type, createrPuid, createTime, which differs from the field declaration order.
 * writeToParcel and the Parcel constructor must keep matching each other, not the declarations.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class EditRecord implements Parcelable {
    private String  cid; // 记录id
    private String  createrPuid; // 创建者puid
    private int     type; // 记录类型
    private long   createTime; // 创建时间

    public EditRecord() {

    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCreaterPuid() { return createrPuid; }

    public void setCreaterPuid(String createrPuid) { this.createrPuid = createrPuid; }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeString(cid);
        out.writeInt(type);
        out.writeString(createrPuid);
        out.writeLong(createTime);
    }

    protected EditRecord(Parcel in) {
        cid = in.readString();
        type = in.readInt();
        createrPuid = in.readString();
        createTime = in.readLong();
    }

    public static final Parcelable.Creator<EditRecord> CREATOR = new Parcelable.Creator<EditRecord>() {
        @Override
        public EditRecord createFromParcel(Parcel source) {
            return new EditRecord(source);
        }

        @Override
        public EditRecord[] newArray(int size) {
            return new EditRecord[size];
        }
    };
}
